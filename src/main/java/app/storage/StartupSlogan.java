/*
 * Slogan record holding its text (value), a language code, an integer group id that
 * StartupSloganDao orders and rotates through, and a premium value that the DAO filters on with IS
 * NULL.
 */
package app.storage;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;

public class StartupSlogan extends BaseEntry {

    public static final String FIELD_GROUP_ID = "group_id";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_LANG = "lang";
    public static final String FIELD_PREMIUM = "premium";

    @Column
    public Integer group_id;
    @Column
    public String value;
    @Column
    public String lang;
    @Column
    public Integer premium;
}
