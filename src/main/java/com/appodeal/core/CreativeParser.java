/*
 * Reads an array of numeric format codes once, in the constructor, and records the result in three
 * flags for static, video and native creatives plus one CreativeType. Flag codes accumulate, while
 * type codes overwrite creativeType, so the last type code in the array wins. A null or empty
 * array leaves every flag false and creativeType null.
 */
package com.appodeal.core;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parser for the creative types.
 * Iterates over given JSONArray and detects creative types.
 */
public class CreativeParser {
    /**
     * Each type has a display label, returned by toString, and an optional short code; only the
     * two interstitial types set a code, so getCode returns null for the rest.
     */
    public enum CreativeType {
        IMAGE_BANNER("Image Banner"),
        MRAID_1("MRAID 1.0"),
        MRAID_2("MRAID 2.0"),
        INTERSTITIAL("Interstitial", "i"),
        MODELESS_INTERSTITIAL("Modeless Interstitial", "mi");

        private final String label;
        private final String code;

        CreativeType(String label) {
            this(label, null);
        }

        CreativeType(String label, String code) {
            this.label = label;
            this.code = code;
        }

        String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private static final String TAG = CreativeParser.class.getSimpleName();

    private final TagLogger logger;
    private CreativeType creativeType;
    private boolean hasVideoCreative = false;
    private boolean hasStaticCreative = false;
    private boolean hasNativeCreative = false;

    CreativeParser(JSONArray formatsArray) {
        // Uses a fresh TagLoggerFactory so callers need not supply one.
        this(formatsArray, new TagLoggerFactory());
    }

    CreativeParser(JSONArray formatsArray, TagLoggerFactory loggerFactory) {
        logger = loggerFactory.createLogger(TAG);

        if (formatsArray != null) {
            for(int i = 0; i < formatsArray.length(); i++) {
                try {
                    // Each entry is a numeric creative format code
                    switch (formatsArray.getInt(i)) {
                        case 1001:
                        case 1002:
                            hasStaticCreative = true;
                            break;
                        case 1003:
                        case 1004:
                            hasVideoCreative = true;
                            break;
                        case 1007:
                            creativeType = CreativeType.IMAGE_BANNER;
                            break;
                        case 1008:
                            creativeType = CreativeType.INTERSTITIAL;
                            break;
                        case 1014:
                            hasNativeCreative = true;
                            break;
                        case 1016:
                            creativeType = CreativeType.MRAID_1;
                            break;
                        case 1017:
                            creativeType = CreativeType.MRAID_2;
                            break;
                        // Unrecognised codes change nothing.
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    // An entry that is not an int is logged at debug level and skipped, and the
                    // loop goes on with the next entry.
                    logger.d("Unable to parse creative type: %s", e.getMessage());
                }
            }
        }
    }
}
