/*
 * Projection, create and drop SQL for the sponsor table; uniqueId is the only not-null text
 * column, and _id autoincrements as the row key.
 */
package columns;

/**
 * The sponsor table.
 */
public final class SponsorColumns {
    public static final String[] PROJECTION = new String[]{"_id", "uniqueId", "name", "details", "imageUrl",
            "url_title", "url_target"};

    public static final String CREATE_TABLE = "create table sponsor( _id integer primary key autoincrement, uniqueId text not null, name text, details text, imageUrl text, url_title text, url_target text );";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS sponsor";
}
