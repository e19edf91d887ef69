/*
 * Turns the bundled initialisation plist into typed conference settings. Each accessor except
 * getCollator opens R.raw.initialisation anew and has PlistParser parse it and require a
 * dictionary root, so no parsed tree is kept between calls. Plain settings come from the
 * general_initialisation section through PlistParser.readString and readIntSetting. Lists come
 * from top-level sections such as advertisements, conference_selections, session_ratings,
 * languages and ticket, where private helpers convert each dictionary entry and drop entries that
 * are not dictionaries or lack required values. Only the two colours are cached, in static fields.
 */
package plist.parser;

import android.content.res.Resources;
import android.graphics.Color;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.utils.ads.BannerRotator.BannerData;

import app.logging.AppLogger;
import app.util.NamedFlag;
import app.util.StringPair;

import plist.model.PlistArray;
import plist.model.PlistDict;
import plist.model.PlistObject;
import plist.model.PlistRoot;
import plist.model.PlistType;

import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the conference settings from the bundled initialisation plist.
 */
public class ConfAppPlistParser
{
    /**
     * Cached parsed colours, with -1 meaning not yet read. A colour that parses to -1, which is
     * opaque white 0xFFFFFFFF, looks unread and is parsed again on every call.
     */
    private static int tintColor = -1;
    private static int textColor = -1;

    public static List<BannerData> getAdvertisements(Resources resources)
    {
        PlistRoot dictionary = PlistParser.requireDict(PlistParser.parseStream(resources.openRawResource(R.raw.initialisation)));
        String conferenceUtm = getUtm(resources);

        // The UTM text is passed down so parseBanner can append it to selected links; getUtm
        // parses the resource again on its own stream.
        return parseAdvertisements(dictionary, "advertisements", conferenceUtm);
    }

    private static List<BannerData> parseAdvertisements(PlistRoot dict, String sectionName, String conferenceUtm)
    {
        List<BannerData> advertisements = new ArrayList<BannerData>();

        // A missing or non-dictionary plist yields an empty list, which is logged just like a
        // section with no usable banners.
        if (dict == null)
        {
        }
        else
        {
            PlistDict root = (PlistDict)dict.getRoot();
            // Items that are not dictionaries are skipped, and parseBanner returns null for
            // incomplete ones, so the list holds only complete banners in plist order.
            for (PlistObject dictObj : root.getArray(sectionName))
            {
                if (dictObj.getType() == PlistType.DICT)
                {
                    Map<String, PlistObject> dictEntries = ((PlistDict)dictObj).getEntries();
                    BannerData newBanner = parseBanner(dictEntries, conferenceUtm);

                    if (newBanner != null)
                    {
                        advertisements.add(newBanner);
                    }
                }
            }
        }

        if (advertisements.isEmpty())
        {
            AppLogger.logEvent("ConfAppPlistParser", "PlistBanners list is empty");
        }

        return advertisements;
    }

    public static String getPetrolAppToken(Resources resources)
    {
        // readString reports an error and returns "" rather than null when the key is missing or
        // empty.
        return PlistParser.readString(resources.openRawResource(R.raw.initialisation), "petrol_app_token");
    }

    public static String getApptentiveEvent(Resources resources, String conferenceName)
    {
        // Exactly one branch below consumes this stream. When conferenceName is non-null,
        // hasSelections first opens and parses its own copy.
        InputStream xml = resources.openRawResource(R.raw.initialisation);
        String event = null;

        // Per-conference events are used only when a name is given and the plist lists selections;
        // otherwise the single general_initialisation value is read.
        if (conferenceName != null && ConfAppPlistParser.hasSelections(resources))
        {
            Map<String, String> conferencePlistDetails = ConfAppPlistParser.readSelection(xml, conferenceName);
            String key = "conf_sel_event";

            // readSelection never returns null and stores the event key together with the name, so
            // this warning path means no selection carried conferenceName, and the result stays
            // null.
            if (conferencePlistDetails != null && conferencePlistDetails.containsKey(key))
            {
                event = conferencePlistDetails.get(key);
            }
            else
            {
                AppLogger.reportWarning("ConfAppPlistParser", "Apptentive Event not found for conference " + conferenceName);
            }
        }
        else
        {
            event = PlistParser.readString(xml, "apptentive_event_survey");
        }
        return event;
    }

    public static String getConferenceId(Resources resources, String conferenceName)
    {
        // There is no hasSelections check here: a plist without conference_selections ends in the
        // warning and a null id.
        Map<String, String> conferencePlist = readSelection(resources.openRawResource(R.raw.initialisation), conferenceName);
        String id = null;
        if (conferencePlist != null && conferencePlist.containsKey("conf_sel_id"))
        {
            id = conferencePlist.get("conf_sel_id");
        }
        else
        {
            AppLogger.reportWarning("ConfAppPlistParser", "Conf Id not found for conference " + conferenceName);
        }

        return id;
    }

    private static Map<String, String> readSelection(InputStream xml, String currentSelection)
    {
        PlistRoot dictionary = PlistParser.requireDict(PlistParser.parseStream(xml));
        Map<String, String> details = new HashMap();

        if (dictionary == null)
        {
        }
        else
        {
            PlistDict root = (PlistDict)dictionary.getRoot();
            PlistArray selections = root.getArray("conference_selections");
            // A missing conference_selections array is replaced by an empty PlistArray, so the
            // loop runs zero times.
            for (PlistObject dictObj : selections != null ? selections : new PlistArray())
            {
                if (dictObj.getType() == PlistType.DICT)
                {
                    Map<String, PlistObject> entries = ((PlistDict)dictObj).getEntries();

                    String name = PlistParser.toText(entries.get("conf_sel_name"));
                    // toText trims the plist name, then equals compares it exactly and
                    // case-sensitively. If several selections share the name, the last one's
                    // values overwrite earlier ones.
                    if (name != null && name.equals(currentSelection))
                    {
                        details.put("conf_sel_name", name);
                        details.put("conf_sel_id", PlistParser.toText(entries.get("conf_sel_id")));
                        // An empty id or event is stored as "", so callers' containsKey checks
                        // still succeed.
                        details.put("conf_sel_event", PlistParser.toText(entries.get("conf_sel_event")));
                    }
                }
            }
        }

        if (details.isEmpty())
        {
            AppLogger.logEvent("ConfAppPlistParser", "pListConferences list is empty");
        }

        return details;
    }

    public static int getTextColor(Resources resources)
    {
        if (textColor == -1)
        {
            // The plist holds the hex digits without '#': a stored 1A2B3C becomes #1A2B3C and
            // parses to 0xFF1A2B3C. A missing key gives "", so parseColor sees "#" and throws
            // IllegalArgumentException.
            textColor = Color.parseColor("#" + PlistParser.readString(resources.openRawResource(R.raw.initialisation), "conference_text_color"));
        }
        return textColor;
    }

    public static String getTimeZone(Resources resources)
    {
        return PlistParser.readString(resources.openRawResource(R.raw.initialisation), "time_zone");
    }

    public static int getTintColor(Resources resources)
    {
        if (tintColor == -1)
        {
            // Same scheme as getTextColor: '#' is prefixed to the stored hex digits, and the
            // colour is parsed once, then reused.
            tintColor = Color.parseColor("#" + PlistParser.readString(resources.openRawResource(R.raw.initialisation), "conference_tint_color"));
        }
        return tintColor;

    }

    public static String getUniqueId(Resources resources)
    {
        return PlistParser.readString(resources.openRawResource(R.raw.initialisation), "conference_unique_id");
    }

    public static Integer getDefaultSelectedIndex(Resources resources)
    {
        // readIntSetting returns -1 when the section or key is missing, so the boxed result is
        // never null.
        return PlistParser.readIntSetting(resources.openRawResource(R.raw.initialisation), "conference_default_selected_index");
    }

    /**
     * Returns "all" or "allMultiConference", which picks the conference list the API is asked for.
     */
    public static String getFilterMode(Resources resources)
    {
        return PlistParser.readString(resources.openRawResource(R.raw.initialisation), "conference_filter_mode");
    }

    /**
     * Compares names by the rules of the locale the resources are set to.
     */
    public static Collator getCollator(Resources resources)
    {
        return Collator.getInstance(resources.getConfiguration().locale);
    }

    public static String getJsonUrl(Resources resources)
    {
        return PlistParser.readString(resources.openRawResource(R.raw.initialisation), "conference_json_url");
    }

    public static String getLanguageDrawableName(Resources resources, String language)
    {
        // Each call reparses the plist through readLanguage; the result is null when the language
        // entry is missing or incomplete.
        StringPair stringPair = readLanguage(resources, language);
        if (stringPair != null)
        {
            return stringPair.getSecond();
        }
        else
        {
            return null;
        }
    }

    public static String getLanguageName(Resources resources, String language)
    {
        StringPair stringPair = readLanguage(resources, language);
        if (stringPair != null)
        {
            return stringPair.getFirst();
        }
        else
        {
            return null;
        }
    }

    private static BannerData parseBanner(Map<String, PlistObject> dictEntries, String conferenceUtm)
    {
        String bannerImage = PlistParser.toText(dictEntries.get("adBannerImage"));
        String fullScreenImage = PlistParser.toText(dictEntries.get("adFullImage"));
        Integer index = PlistParser.toInt(dictEntries.get("index"));
        String link = PlistParser.toText(dictEntries.get("adLink"));
        // Only index 1 and indexes above 10 get the UTM text appended: with index 5 the link is
        // used as given, and with index 1 or 12 it becomes link plus UTM. An empty UTM leaves the
        // link unchanged.
        if (index == 1 || index > 10)
        {
            link = link + conferenceUtm;
        }
        // A missing or non-boolean flag counts as false, and isTrue logs it.
        boolean disappearOnStart = PlistParser.isTrue(dictEntries.get("disappearOnConferenceStart"));

        // A banner needs all three keys and a non-empty banner image after trimming; the
        // full-screen image may be empty.
        if (dictEntries.containsKey("adBannerImage") && dictEntries.containsKey("adFullImage") && dictEntries.containsKey("adLink")
                && !bannerImage.isEmpty())
        {
            return new BannerData(bannerImage, link, fullScreenImage, disappearOnStart);
        }

        AppLogger.reportError("ConfAppPlistParser", "PlistBanner is incomplete in Plist: " + bannerImage + "-" + fullScreenImage + "-" + link);
        return null;
    }

    private static StringPair readLanguage(Resources resources, String languageCode)
    {
        // Language entries sit under the top-level languages dictionary, keyed by language code,
        // and each one is a dictionary holding name, icon1 and icon2.
        PlistRoot dictionary = PlistParser.requireDict(PlistParser.parseStream(resources.openRawResource(R.raw.initialisation)));
        Map<String, PlistObject> languages = ConfAppPlistParser.languagesOf(dictionary);

        if (languages != null && languages.containsKey(languageCode))
        {
            PlistObject dictObj = languages.get(languageCode);
            if (dictObj.getType() == PlistType.DICT)
            {
                Map<String, PlistObject> dictEntries = ((PlistDict)dictObj).getEntries();
                String name = PlistParser.toText(dictEntries.get("name"));
                String icon1 = PlistParser.toText(dictEntries.get("icon1"));
                String icon2 = PlistParser.toText(dictEntries.get("icon2"));

                // All three values must be present and non-empty after trimming; otherwise the
                // method falls through to the log and returns null.
                if (dictEntries.containsKey("name") && dictEntries.containsKey("icon1") && dictEntries.containsKey("icon2") && !name.isEmpty() && !icon1.isEmpty() && !icon2.isEmpty())
                {
                    return new StringPair(name, icon1, icon2);
                }

            }
        }

        AppLogger.logEvent("ConfAppPlistParser", "PlistLanguage is empty");
        return null;
    }

    private static Map<String, PlistObject> languagesOf(PlistRoot dict)
    {
        if (dict == null)
        {
        }
        else
        {
            PlistDict root = (PlistDict)dict.getRoot();
            Map<String, PlistObject> entries = root.getEntries();
            if (entries.containsKey("languages"))
            {
                PlistObject languagesObject = entries.get("languages");
                if (languagesObject.getType() == PlistType.DICT)
                {
                    // getEntries hands out the nested dictionary's map field itself, not a copy.
                    return ((PlistDict)languagesObject).getEntries();
                }
            }
        }

        AppLogger.logEvent("ConfAppPlistParser", "PlistLanguage list is empty");
        return null;
    }

    private static String parseQuestion(Map<String, PlistObject> dictEntries)
    {
        String question;
        if (dictEntries.containsKey("question"))
        {
            question = PlistParser.toText(dictEntries.get("question"));
            // toText checks emptiness before trimming and returns the trimmed text, so a
            // whitespace-only question arrives here as "" and is rejected.
            if (!question.isEmpty())
            {
                return question;
            }
        }

        AppLogger.reportError("ConfAppPlistParser", "PlistQuestion is incomplete in Plist.");
        return null;
    }

    private static NamedFlag parseTicket(Map<String, PlistObject> dictEntries)
    {
        String link = PlistParser.toText(dictEntries.get("ticket_button_url"));
        // The disappear flag is optional: when it is absent, isTrue logs and yields false. Only a
        // non-empty URL makes a ticket.
        boolean disappearOnStart = PlistParser.isTrue(dictEntries.get("ticket_button_disappear_on_conference_start"));

        if (dictEntries.containsKey("ticket_button_url") && !link.isEmpty())
        {
            return new NamedFlag(link, disappearOnStart);
        }

        AppLogger.reportError("ConfAppPlistParser", "PlistTicket is incomplete in Plist: " + link);
        return null;

    }

    public static List<String> getSessionRatings(Resources resources)
    {
        InputStream xml = resources.openRawResource(R.raw.initialisation);
        List<String> questions = new ArrayList<String>();

        PlistRoot dict = PlistParser.requireDict(PlistParser.parseStream(xml));

        if (dict == null)
        {
        }
        else
        {
            PlistDict root = (PlistDict)dict.getRoot();
            // Each dictionary in session_ratings contributes its question text in plist order;
            // non-dictionary items and items without a usable question are skipped.
            for (PlistObject dictObj : root.getArray("session_ratings"))
            {
                if (dictObj.getType() == PlistType.DICT)
                {
                    Map<String, PlistObject> dictEntries = ((PlistDict)dictObj).getEntries();
                    String question = parseQuestion(dictEntries);

                    if (question != null)
                    {
                        questions.add(question);
                    }
                }
            }
        }

        if (questions.isEmpty())
        {
            AppLogger.logEvent("ConfAppPlistParser", "PlistQuestions list is empty");
        }

        return questions;
    }

    public static NamedFlag getTicket(Resources resources)
    {
        PlistRoot document = PlistParser.requireDict(PlistParser.parseStream(resources.openRawResource(R.raw.initialisation)));
        // The ticket settings are a top-level dictionary under the key ticket, passed in as
        // fileName.
        return ConfAppPlistParser.readTicket(document, "ticket");
    }

    private static NamedFlag readTicket(PlistRoot dict, String fileName)
    {
        if (dict != null)
        {
            PlistDict root = (PlistDict)dict.getRoot();
            Map<String, PlistObject> dictEntries = root.getEntries();
            // Any missing piece (no plist, no key, a value that is not a dictionary, or an
            // incomplete ticket) ends in the log and a null result.
            if (dictEntries.containsKey(fileName))
            {
                PlistObject ticketsObject = dictEntries.get(fileName);
                if (ticketsObject.getType() == PlistType.DICT)
                {
                    dictEntries = ((PlistDict)ticketsObject).getEntries();
                    NamedFlag newTicket = ConfAppPlistParser.parseTicket(dictEntries);

                    if (newTicket != null)
                    {
                        return newTicket;
                    }
                }
            }
        }

        AppLogger.logEvent("ConfAppPlistParser", "PlistTicket list is empty");
        return null;
    }

    public static String getUtm(Resources resources)
    {
        // A missing UTM comes back as "", so banner links that get it appended stay unchanged.
        return PlistParser.readString(resources.openRawResource(R.raw.initialisation), "conference_utm");
    }

    public static String getPetrolUserId(Resources resources)
    {
        return PlistParser.readString(resources.openRawResource(R.raw.initialisation), "petrol_user_id");
    }

    public static boolean hasSelections(Resources resource)
    {
        InputStream xml = resource.openRawResource(R.raw.initialisation);
        PlistRoot dict = PlistParser.requireDict(PlistParser.parseStream(xml));

        if (dict != null)
        {
            PlistDict root = (PlistDict)dict.getRoot();
            PlistArray array = root.getArray("conference_selections");

            // True only for a present, non-empty conference_selections array; the element types
            // are not checked here.
            if (array != null && !array.isEmpty())
            {
                return true;
            }
        }

        return false;
    }
}
