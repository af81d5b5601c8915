package com.hv.galsarel.proto.data.upgrade;

import androidx.annotation.NonNull;

/**
 * Builders of the schema statements the upgrade steps use.
 */
public class QueryBuilder {

    private final String query;

    private QueryBuilder(String query) {
        this.query = query;
    }

    @NonNull
    public String getQueryString() {
        return query;
    }

    /**
     * ALTER TABLE t ADD COLUMN c type
     */
    public static class AddColumnBuilder {
        private String table;
        private String column;
        private String type;

        public AddColumnBuilder table(String table) {
            this.table = table;
            return this;
        }

        public AddColumnBuilder column(String column, String type) {
            this.column = column;
            this.type = type;
            return this;
        }

        public QueryBuilder build() {
            return new QueryBuilder("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        }
    }

    /**
     * CREATE INDEX IF NOT EXISTS t_c_idx ON t(c)
     */
    public static class CreateIndexBuilder {
        private String table;
        private String column;

        public CreateIndexBuilder table(String table) {
            this.table = table;
            return this;
        }

        public CreateIndexBuilder column(String column) {
            this.column = column;
            return this;
        }

        public QueryBuilder build() {
            return new QueryBuilder("CREATE INDEX IF NOT EXISTS " + table + "_" + column + "_idx ON "
                + table + "(" + column + ")");
        }
    }

    /**
     * Copies a column of the station row with the same uri into a column of another table.
     */
    private static QueryBuilder stationCopy(String table, String uriColumn, String target, String source) {
        return new QueryBuilder("UPDATE " + table + " SET " + target + "=(SELECT stations." + source
            + " FROM stations WHERE stations.uri=" + table + "." + uriColumn + ")"
            + " WHERE " + uriColumn + " IS NOT NULL");
    }

    /**
     * Fills the local copy of the station name from the stations table.
     */
    public static class StationNameUpdateBuilder {
        private String table;
        private String uriColumn;
        private String nameColumn;

        public StationNameUpdateBuilder updateTable(String table) {
            this.table = table;
            return this;
        }

        public StationNameUpdateBuilder columnUpdateUri(String uriColumn) {
            this.uriColumn = uriColumn;
            return this;
        }

        public StationNameUpdateBuilder columnUpdateNameLocal(String nameColumn) {
            this.nameColumn = nameColumn;
            return this;
        }

        public QueryBuilder build() {
            return stationCopy(table, uriColumn, nameColumn, "name");
        }
    }

    /**
     * Fills the local copy of the station logo from the stations table ("logo" until version 31
     * copies it into logo_small).
     */
    public static class StationLogoUpdateBuilder {
        private String table;
        private String uriColumn;
        private String logoColumn;

        public StationLogoUpdateBuilder updateTable(String table) {
            this.table = table;
            return this;
        }

        public StationLogoUpdateBuilder columnUpdateUri(String uriColumn) {
            this.uriColumn = uriColumn;
            return this;
        }

        public StationLogoUpdateBuilder columnUpdateLogoLocal(String logoColumn) {
            this.logoColumn = logoColumn;
            return this;
        }

        public QueryBuilder build() {
            return stationCopy(table, uriColumn, logoColumn, "logo");
        }
    }
}
