package schema;

/**
 * The sponsorTypes table: name and order of each sponsor type.
 */
public final class SponsorTypesSchema {
    /**
     * Only uniqueId is required; name and orderNr may be null.
     */
    public static final String CREATE_TABLE = "create table sponsorTypes( _id integer primary key autoincrement, uniqueId text not null, name text, orderNr integer );";

    /**
     * IF EXISTS lets the drop also run on a database without the table.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS sponsorTypes";
}
