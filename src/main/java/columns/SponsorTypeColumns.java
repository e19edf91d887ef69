package columns;

/**
 * The sponsorType table, which links each sponsor to its sponsor types.
 */
public final class SponsorTypeColumns {
    public static final String[] PROJECTION = new String[]{"_id", "sponsorId", "sponsorTypeId"};

    /**
     * No unique constraint, so the same sponsor and type pair can be stored more than once.
     */
    public static final String CREATE_TABLE = "create table sponsorType( _id integer primary key autoincrement, sponsorId text not null, sponsorTypeId text not null);";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS sponsorType";
}
