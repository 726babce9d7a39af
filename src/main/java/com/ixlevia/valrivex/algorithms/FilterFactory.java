/*
 * Maps numeric filter ids to display names and to the GRAY or COLOR type that picks BlurFilter's
 * kernels, and builds a BlurFilter with that type. Id 0 is "None", which BlurFilter treats as
 * having no curve stage. Ids outside the cases still work: they get a generated name and the COLOR
 * type.
 */
package com.ixlevia.valrivex.algorithms;

import android.content.Context;
import android.graphics.Bitmap;

public class FilterFactory {
    /**
     * The type comes from getFilterType, so a new filter agrees with what setFilterId later
     * computes. curveParam is either null or holds at least six values, and bitmap fixes the size
     * of every allocation.
     */
    public static BlurFilter create(int filterId, int[] curveParam, Bitmap bitmap, Context c, int inputFormat) {
        return new BlurFilter(c, bitmap, filterId, curveParam, getFilterType(filterId), inputFormat);
    }

    public static String getName(int filterId) {
        // Case order does not matter to the switch. The ids fall in the groups 1–10, 101–106,
        // 115–142 with gaps, 201–206, 210–224, 301–312, 320–331, 341–347, 350 and 361–370. Names
        // are not unique: 102 and 344 both return "Hot", 202 and 345 "Sunny", 215 and 331
        // "Bright", and 303 and 330 "Mystery". Look filters up by id, not by name.
        switch (filterId) {
            case 0:
                return "None";
            case 1:
                return "Grayscale";
            case 2:
                return "Sepia";
            case 3:
                return "Invert";
            case 4:
                return "Warm";
            case 5:
                return "Lili";
            case 6:
                return "Treason";
            case 7:
                return "1890th";
            case 8:
                return "Gray mood";
            case 9:
                return "Flirt";
            case 10:
                return "Ocean";

            case 201:
                return "Fresh";
            case 202:
                return "Sunny";
            case 203:
                return "Bold";
            case 204:
                return "Bold 2";
            case 205:
                return "Capriccio";
            case 206:
                return "Last";

            case 302 :
                return "East";
            case 303 :
                return "Mystery";
            case 304 :
                return "Razz";
            case 305 :
                return "Scrim";
            case 306 :
                return "Iris";
            case 307 :
                return "Roily";
            case 308 :
                return "Dash";
            case 309 :
                return "Histoire";
            case 310 :
                return "Souvenirs";
            case 311: return "Frescura";
            case 312: return "Ribellione";
            case 301:
                return "Cordia";

            case 210:
                return "Points";
            case 211:
                return "Confusion";
            case 213:
                return "Emma";
            case 214:
                return "Emma 2";
            case 215:
                return "Bright";
            case 217:
                return "Evening";
            case 219:
                return "Cinema";
            case 212:
                return "Water";
            case 218:
                return "Losk";
            case 220:
                return "Appearance";
            case 221:
                return "Midday";
            case 222:
                return "Art";
            case 223:
                return "Perseverance";
            case 224:
                return "Canvas";
            case 216:
                return "Flash";

            case 115:
                return "Desert";
            case 117:
                return "Aqua";
            case 121:
                return "Film";
            case 123:
                return "Mars";

            case 125:
                return "Shark";
            case 126:
                return "Romance";
            case 127:
                return "Retro";
            case 128:
                return "1900th";
            case 129:
                return "Deep";
            case 130:
                return "Cold";

            case 132:
                return "Spark";
            case 133:
                return "Flacco";
            case 134:
                return "Burst";

            case 137:
                return "Blue";
            case 138:
                return "Caramel";
            case 139:
                return "Serenity";
            case 140:
                return "Capitan";
            case 141:
                return "Avatar";
            case 142:
                return "Flame";

            case 101:
                return "Aurora";
            case 102:
                return "Hot";
            case 103:
                return "Ice";
            case 104:
                return "Gold";
            case 105:
                return "Greengo";
            case 106:
                return "Desire";

            case 320:
                return "Cinema 1";
            case 321:
                return "Cinema 2";
            case 322:
                return "Cinema 3";
            case 323:
                return "Cinema 4";
            case 324:
                return "Cinema 5";
            case 325:
                return "Cinema 6";
            case 326:
                return "Cinema 7";
            case 327:
                return "Can";
            case 328:
                return "Free";
            case 329:
                return "Movie";
            case 330:
                return "Mystery";
            case 331:
                return "Bright";

            case 341:
                return "Rainbow";
            case 342:
                return "Glom";
            case 343:
                return "Amazing";
            case 344:
                return "Hot";
            case 345:
                return "Sunny";
            case 346:
                return "Dark";
            case 347:
                return "Shine";

            case 350:
                return "B11";
            case 361:
                return "BW 01";
            case 362:
                return "BW 02";
            case 363:
                return "BW 03";
            case 364:
                return "BW 04";
            case 365:
                return "BW 05";
            case 366:
                return "BW 06";
            case 367:
                return "BW 07";
            case 368:
                return "BW 08";
            case 369:
                return "BW 09";
            case 370:
                return "BW 10";

            // An id between the groups, such as 207, returns "Filter 207".
            default:
                return "Filter " + filterId;
        }
    }

    /**
     * Fifteen ids are GRAY: 1, 2, 7, 8, 10 and 361 to 370. Every other id, including 0 and unknown
     * ids, is COLOR. A new grayscale filter needs its id added here as well as a name in getName,
     * or it is drawn in colour and shown as "Filter n".
     */
    public static BlurFilter.FilterType getFilterType(int filterId) {
        switch (filterId) {
            case 1:
            case 2:
            case 7:
            case 8:
            case 10:
            case 361:
            case 362:
            case 363:
            case 364:
            case 365:
            case 366:
            case 367:
            case 368:
            case 369:
            case 370:
                return BlurFilter.FilterType.GRAY;
            // Id 0 is COLOR too, but BlurFilter skips the curve stage for 0 on both paths, so the
            // type has no effect there.
            default:
                return BlurFilter.FilterType.COLOR;
        }
    }
}
