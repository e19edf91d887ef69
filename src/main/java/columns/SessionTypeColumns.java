/*
 * Projection, create and drop SQL for the sessionType table; uniqueId and name must be set,
 * imageUrl may be null.
 */
package columns;

/**
 * The sessionType table.
 */
public final class SessionTypeColumns {
    public static final String[] PROJECTION = new String[]{"_id", "uniqueId", "name", "imageUrl"};

    public static final String CREATE_TABLE = "create table sessionType( _id integer primary key autoincrement, uniqueId text not null, name text not null, imageUrl text );";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS sessionType";
}
