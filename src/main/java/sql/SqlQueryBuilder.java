package sql;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Builds one SELECT for SQLiteDatabase.rawQuery: columns, table, joins, where, order. The where
 * arguments are passed apart (getArgs), never written into the SQL.
 */
public class SqlQueryBuilder {

    public enum JoinType {
        LEFT, INNER
    }

    private String columns = "*";
    private String table;
    private final StringBuilder joins = new StringBuilder();
    private String where;
    private String orderBy;
    private String[] args;

    public SqlQueryBuilder from(@NonNull String table) {
        this.table = table;
        return this;
    }

    public SqlQueryBuilder select(@NonNull String columns) {
        // A blank name in the list keeps its place in the row as NULL.
        String[] names = columns.split(",", -1);
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().isEmpty()) names[i] = "NULL";
        }
        this.columns = TextUtils.join(",", names);
        return this;
    }

    public SqlQueryBuilder join(@NonNull String table, @NonNull String on, @NonNull JoinType type) {
        joins.append(' ').append(type.name()).append(" JOIN ").append(table).append(" ON ").append(on);
        return this;
    }

    public SqlQueryBuilder where(String where) {
        this.where = where;
        return this;
    }

    public SqlQueryBuilder orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public SqlQueryBuilder setArgs(String[] args) {
        this.args = args;
        return this;
    }

    public String[] getArgs() {
        return args;
    }

    public String getSql() {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(table).append(joins);
        if (!TextUtils.isEmpty(where)) sql.append(" WHERE ").append(where);
        if (!TextUtils.isEmpty(orderBy)) sql.append(" ORDER BY ").append(orderBy);
        return sql.toString();
    }

    /**
     * The SQL and its arguments, for error reports.
     */
    public String describe() {
        return "sql=" + getSql() + ", args=" + Arrays.toString(args);
    }
}
