/*
 * Maps a filter id to a new lookup-table filter by scanning a fixed table of id and drawable
 * pairs. No id repeats, though 303 and 304 share one drawable. Nothing is decoded here: the
 * returned filter keeps only the Resources and the drawable id. It reads the drawable unscaled and
 * uploads it as a texture when it is initialised on the GL thread, and its destroy deletes that
 * texture. The filter takes the image in slot 0 and its table in slot 1. Each call builds a
 * separate filter, so two filters for one id hold two copies of the table.
 */
package com.milevex.jimage.gl;

import android.content.Context;

import com.milevex.jimage.R;

/**
 * The app's filter ids and the filter each stands for. Every colour filter is a lookup table;
 * id 0 ("normal") and ids not listed have no filter.
 */
public class GLFilterType {

    /** {filter id, lookup table drawable} */
    static final int[][] LOOKUP_FILTERS = {
            {19, R.drawable.clookup_retro_vintage1},
            {23, R.drawable.clookup_retro_vintage2},
            {24, R.drawable.clookup_retro_vintage8},
            {26, R.drawable.clookup_retro_vintage9},
            {44, R.drawable.clookup_cross2},
            {54, R.drawable.clookup_cross3},
            {56, R.drawable.clookup_cross5},
            {59, R.drawable.clookup_cross6},
            {60, R.drawable.clookup_cross8},
            {86, R.drawable.clookup_darviana2},
            {88, R.drawable.clookup_darviana7},
            {90, R.drawable.clookup_darviana11},
            {99, R.drawable.clookup_dazzle2},
            {101, R.drawable.clookup_dazzle4},
            {102, R.drawable.clookup_dazzle5},
            {128, R.drawable.clookup_saturn1},
            {132, R.drawable.clookup_saturn4},
            {201, R.drawable.clookup_saturn5},
            {203, R.drawable.clookup_seer},
            {206, R.drawable.clookup_amatorka},
            {211, R.drawable.clookup_miss_etikate},
            {221, R.drawable.clookup_love_love},
            {222, R.drawable.clookup_love_love_plus},
            {223, R.drawable.clookup_love_orange},
            {224, R.drawable.clookup_love_orange_plus},
            {225, R.drawable.clookup_love_pink},
            {226, R.drawable.clookup_love_pink_plus},
            {227, R.drawable.clookup_love_shine},
            {228, R.drawable.clookup_love_sky},
            {229, R.drawable.clookup_love_vintage},
            {230, R.drawable.clookup_love_vivid},
            {301, R.drawable.clookup_i_cloudy},
            {302, R.drawable.clookup_i_cloudy_plus},
            {303, R.drawable.clookup_i_fade},
            {304, R.drawable.clookup_i_fade},
            {305, R.drawable.clookup_i_film},
            {306, R.drawable.clookup_i_love},
            {307, R.drawable.clookup_i_soft},
            {308, R.drawable.clookup_i_sunny},
            {351, R.drawable.clookup_marry_me},
            {352, R.drawable.clookup_marry_you},
            {353, R.drawable.clookup_marry_b1a4},
            {354, R.drawable.clookup_marry_btob},
            {355, R.drawable.clookup_marry_bts},
            {356, R.drawable.clookup_marry_exo},
            {357, R.drawable.clookup_marry_gd},
            {358, R.drawable.clookup_marry_gfrd},
            {359, R.drawable.clookup_marry_twice},
            {360, R.drawable.clookup_marry_wjsn},
            {361, R.drawable.clookup_wedding2},
            {362, R.drawable.clookup_soft_elegance_1},
            {363, R.drawable.clookup_soft_elegance_2},
            {364, R.drawable.clookup_dreamlight},
            {365, R.drawable.clookup_jj16},
            {366, R.drawable.clookup_jj17},
            {401, R.drawable.clookup_food_clear},
            {402, R.drawable.clookup_food_cool},
            {403, R.drawable.clookup_food_cooling},
            {404, R.drawable.clookup_food_crispy},
            {405, R.drawable.clookup_food_pudding},
            {406, R.drawable.clookup_food_soft},
            {407, R.drawable.clookup_yummy1},
            {408, R.drawable.clookup_food_sweet},
            {409, R.drawable.clookup_food_warm},
            {501, R.drawable.clookup_face_base},
            {502, R.drawable.clookup_face_white},
            {503, R.drawable.clookup_cross9},
            {504, R.drawable.clookup_selfie_4},
            {505, R.drawable.clookup_selfie_5},
            {506, R.drawable.clookup_gogung4},
            {551, R.drawable.clookup_gogung1},
            {552, R.drawable.clookup_gogung2},
            {553, R.drawable.clookup_gogung3},
            {901, R.drawable.clookup_bw_lip},
            {2018, R.drawable.clookup_variety2},
            {2019, R.drawable.clookup_variety4},
            {2021, R.drawable.clookup_variety5},
            {2053, R.drawable.clookup_vintage1},
            {2201, R.drawable.clookup_vintage_film},
    };

    /**
     * A new filter for the id, or null. Building it makes no GL call.
     */
    public static GLFilterBase getFilterSet(Context context, int id) {
        // A linear scan over a static table whose rows are not changed here. While ids stay
        // unique, the order of the rows does not change the result.
        for (int[] filter : LOOKUP_FILTERS) {
            // Ids are compared exactly, so a negative or unknown id never matches.
            if (filter[0] == id) {
                // filter[1] is a drawable id. Decoding it without density scaling keeps the
                // 512x512 table at the size the shader's tile arithmetic expects.
                return new GLFilterLookup(context, filter[1]);
            }
        }
        // Null for 0 and for any id not in the table, and no exception is thrown.
        return null;
    }
}
