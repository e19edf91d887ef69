/*
 * Holds a date node whose value is set from text: dashed numeric text goes through a fixed
 * pattern, and other text goes through Date.parse.
 */
package plist.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

/**
 * some date in standard iso 8601 time format
 */
public class PlistDate extends PlistObject
{
    private SimpleDateFormat mFormat;
    protected Date value;

    public PlistDate()
    {
        setType(PlistType.DATE);
        mFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    public void setValue(String val)
    {
        if ((val == null) || (val.length() < 1))
        {
            // val empty
        }
        else if (new Scanner(val).useDelimiter("-").hasNextInt())
        {
            try
            {
                this.value = mFormat.parse(val);
            }
            catch (ParseException e)
            {
                Log.e("Date", "#setValue - error parsing val=" + val, e);
            }
        }
        else
        {
            // val not numeric
            this.value = new Date(Date.parse(val.trim()));
        }
    }

    public Date getValue()
    {
        return value;
    }
}
