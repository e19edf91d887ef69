/*
 * Shared helpers that parse a plist stream into a PlistRoot and pull typed values out of it.
 * parseStream feeds the stream to PlistXmlParser with a PlistBinaryHandler, requireDict keeps only
 * dictionary-rooted results, and readString and readIntSetting then look keys up in the top-level
 * general_initialisation dictionary. The node converters isTrue, toInt, toText and lookupString
 * fall back to false, 0 or "" rather than null, and readIntSetting falls back to -1.
 */
package plist.parser;

import android.content.res.Resources;
import android.util.Log;

import com.velrovia.apps.android.conference.basta.R;

import app.logging.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import plist.model.PlistDict;
import plist.model.PlistInteger;
import plist.model.PlistObject;
import plist.model.PlistRoot;
import plist.model.PlistString;
import plist.model.PlistType;

import plist.xml.PlistBinaryHandler;
import plist.xml.PlistXmlParser;

public class PlistParser
{
    public static boolean isTrue(PlistObject value)
    {
        boolean isTrue = false;
        // A null node, such as one for an absent key, counts as false. So does any node that is
        // neither TRUE nor FALSE, which is also logged.
        if (value == null)
        {
            Log.e("PlistParser", "pListObject is null");
        }
        else
        {
            isTrue = value.getType().equals(PlistType.TRUE);
            boolean isFalse = value.getType().equals(PlistType.FALSE);

            if (!isTrue && !isFalse)
            {
                Log.e("PlistParser", value + " is neither TRUE nor FALSE.");
            }
        }

        return isTrue;
    }

    public static String getConferenceKey(Resources resources)
    {
        return PlistParser.readString(resources.openRawResource(R.raw.initialisation), "conference_key");
    }

    /**
     * Looks up key inside the top-level dictionary named sectionKey. The result is "" rather
     * than null when either is missing or the value is empty.
     */
    private static String lookupValue(PlistRoot object, String key, String sectionKey)
    {
        String text = null;
        if (object != null)
        {
            PlistDict root = (PlistDict)object.getRoot();
            Map<String, PlistObject> dictEntries = root.getEntries();
            if (dictEntries.containsKey(sectionKey))
            {
                PlistObject dictObj = dictEntries.get(sectionKey);
                // lookupString resolves key through PlistDict.lookup, so a dotted key reaches into
                // dictionaries nested inside the section.
                text = PlistParser.lookupString(dictObj, key);

                if (text != null && !text.isEmpty())
                {
                    return text;
                }
            }
        }

        // Every miss is reported as an error, including a key that is present with an empty value.
        AppLogger.reportError("PlistParser", "No element found for " + key + " in " + sectionKey);

        return "";
    }

    public static int readIntSetting(InputStream xml, String key)
    {
        // -1 is returned when the plist, the section or the key is missing.
        int back = -1;
        String sectionKey = "general_initialisation";
        PlistRoot object = PlistParser.requireDict(PlistParser.parseStream(xml));
        if (object != null)
        {
            PlistDict root = (PlistDict)object.getRoot();
            Map<String, PlistObject> dictEntries = root.getEntries();
            if (dictEntries.containsKey(sectionKey))
            {
                // The section is cast without a type check, so it has to be a dictionary;
                // getInteger also accepts dotted paths.
                PlistDict generalSettings = (PlistDict)dictEntries.get(sectionKey);
                PlistInteger integer = generalSettings.getInteger(key);
                if (integer != null)
                {
                    back = integer.getValue();
                }
            }
        }

        return back;
    }

    public static int toInt(PlistObject dictObj)
    {
        // A PlistInteger whose value was never set converts to 0; the argument has to be a
        // PlistInteger.
        int back = 0;
        Integer val = ((PlistInteger)dictObj).getValue();
        if (val != null)
        {
            back = val.intValue();
        }
        return back;
    }

    /**
     * Parses the stream and closes it afterwards.
     */
    public static PlistRoot parseStream(InputStream is)
    {
        PlistXmlParser parser = new PlistXmlParser();
        parser.setHandler(new PlistBinaryHandler());
        try
        {
            parser.parse(is);
            if (is != null)
            {
                is.close();
            }
        }
        catch (IllegalStateException e)
        {
            AppLogger.logException("PlistParser", e);
        }
        catch (IOException e)
        {
            AppLogger.logException("PlistParser", e);
        }
        // The handler's getPlist result is returned even after a caught exception; runtime
        // exceptions other than IllegalStateException propagate.
        PlistBinaryHandler builder = (PlistBinaryHandler)parser.getHandler();
        return builder.getPlist();

    }

    /**
     * Returns the plist only if its root element is a dictionary.
     */
    public static PlistRoot requireDict(PlistRoot object)
    {
        // Every caller in these parsers treats the null returned for a non-dictionary root, such
        // as an array, the same as a missing plist.
        if (object != null && object.getRoot().getType() == PlistType.DICT)
        {
            return object;
        }
        return null;
    }

    public static String toText(PlistObject value)
    {
        // Trimming happens after the emptiness check, so "  " passes the check and comes back as
        // ""; null or empty text also gives "".
        String text = ((PlistString)value).getValue();
        if (value.getType().equals(PlistType.STRING))
        {
            if ((text != null) && !text.isEmpty())
            {
                return text.trim();
            }
        }
        return "";
    }

    public static String lookupString(PlistObject dictObj, String key)
    {
        if (dictObj.getType().equals(PlistType.DICT))
        {
            // Unlike toText, the value is returned untrimmed; a non-dictionary node, a missing key
            // or empty text gives "".
            PlistString string = ((PlistDict)dictObj).getString(key);
            if (string != null)
            {
                String val = string.getValue();
                if ((val != null) && !val.isEmpty()) return val;
            }
        }
        return "";
    }

    public static String readString(InputStream xml, String key)
    {
        PlistRoot document = PlistParser.requireDict(PlistParser.parseStream(xml));

        // For example, readString(xml, "time_zone") returns the string stored under time_zone
        // inside general_initialisation.
        return lookupValue(document, key, "general_initialisation");

    }

}
