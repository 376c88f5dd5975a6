/*
 * Holds the fixed list of filter menu cells, each pairing a stored filter id with a name string.
 * The ids rise along the array but skip many numbers, so an id is not an array index and finding a
 * cell by id means searching. getItems returns the same static array on every call, so a caller
 * that changes an element or a slot changes the menu for every other caller.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import com.milevex.jimage.R;

/**
 * The filters of the filter menu, in menu order. Ids are stored (selection, favourites, values
 * per filter, multi-filter cells) and GLFilterType turns them into filters; 0 is "no filter".
 */
public class FilterMenu {

    /**
     * A filter cell: no icon, the filter's name.
     */
    public static class FilterMenuItem extends ImageMenuItem {
        public FilterMenuItem(int id, int nameId) {
            // -1 is passed as the icon id because filter cells have no icon.
            super(id, -1, nameId);
        }
    }

    /**
     * The array order is the order shown in the menu, and id 0, the no-filter cell, comes first.
     * Ids must stay unique and unchanged, since saved selections and values refer to them. A new
     * filter needs an unused id and a name string in the R class imported above, which comes from
     * a different package than the app's own R.
     */
    private static final ImageMenuItem ITEMS[] = {
            new FilterMenuItem(0, R.string.filter_normal),
            new FilterMenuItem(19, R.string.filter_1905),
            new FilterMenuItem(23, R.string.filter_1917),
            new FilterMenuItem(24, R.string.filter_1923),
            new FilterMenuItem(26, R.string.filter_1936),
            new FilterMenuItem(44, R.string.filter_americano),
            new FilterMenuItem(54, R.string.filter_latte),
            new FilterMenuItem(56, R.string.filter_mocha),
            new FilterMenuItem(59, R.string.filter_cappuccino),
            new FilterMenuItem(60, R.string.filter_macchiato),
            new FilterMenuItem(86, R.string.filter_paris),
            new FilterMenuItem(88, R.string.filter_venice),
            new FilterMenuItem(90, R.string.filter_vienna),
            new FilterMenuItem(99, R.string.filter_kyoto),
            new FilterMenuItem(101, R.string.filter_amethyst),
            new FilterMenuItem(102, R.string.filter_ruby),
            new FilterMenuItem(128, R.string.filter_emerald),
            new FilterMenuItem(132, R.string.filter_sapphire),
            new FilterMenuItem(201, R.string.filter_aquamarine),
            new FilterMenuItem(203, R.string.filter_diamond),
            new FilterMenuItem(206, R.string.filter_topaz),
            new FilterMenuItem(211, R.string.filter_peridot),
            new FilterMenuItem(221, R.string.filter_love_love),
            new FilterMenuItem(222, R.string.filter_love_love_plus),
            new FilterMenuItem(223, R.string.filter_love_orange),
            new FilterMenuItem(224, R.string.filter_love_orange_plus),
            new FilterMenuItem(225, R.string.filter_love_pink),
            new FilterMenuItem(226, R.string.filter_love_pink_plus),
            new FilterMenuItem(227, R.string.filter_love_shine),
            new FilterMenuItem(228, R.string.filter_love_sky),
            new FilterMenuItem(229, R.string.filter_love_vintage),
            new FilterMenuItem(230, R.string.filter_love_vivid),
            new FilterMenuItem(301, R.string.filter_i_cloudy),
            new FilterMenuItem(302, R.string.filter_i_cloudy_plus),
            new FilterMenuItem(303, R.string.filter_i_fade),
            new FilterMenuItem(304, R.string.filter_i_fade_plus),
            new FilterMenuItem(305, R.string.filter_i_film),
            new FilterMenuItem(306, R.string.filter_i_love),
            new FilterMenuItem(307, R.string.filter_i_soft),
            new FilterMenuItem(308, R.string.filter_i_sunny),
            new FilterMenuItem(351, R.string.filter_marry_me),
            new FilterMenuItem(352, R.string.filter_marry_you),
            new FilterMenuItem(353, R.string.filter_marry_b1a4),
            new FilterMenuItem(354, R.string.filter_marry_btob),
            new FilterMenuItem(355, R.string.filter_marry_bts),
            new FilterMenuItem(356, R.string.filter_marry_exo),
            new FilterMenuItem(357, R.string.filter_marry_gd),
            new FilterMenuItem(358, R.string.filter_marry_gfrd),
            new FilterMenuItem(359, R.string.filter_marry_twice),
            new FilterMenuItem(360, R.string.filter_marry_wjsn),
            new FilterMenuItem(361, R.string.filter_marry_aoa),
            new FilterMenuItem(362, R.string.filter_marry_apink),
            new FilterMenuItem(363, R.string.filter_marry_beast),
            new FilterMenuItem(364, R.string.filter_marry_got7),
            new FilterMenuItem(365, R.string.filter_marry_top),
            new FilterMenuItem(366, R.string.filter_marry_vixx),
            new FilterMenuItem(401, R.string.filter_food_clear),
            new FilterMenuItem(402, R.string.filter_food_cool),
            new FilterMenuItem(403, R.string.filter_food_cooling),
            new FilterMenuItem(404, R.string.filter_food_crispy),
            new FilterMenuItem(405, R.string.filter_food_nice),
            new FilterMenuItem(406, R.string.filter_food_soft),
            new FilterMenuItem(407, R.string.filter_food_soft_plus),
            new FilterMenuItem(408, R.string.filter_food_sweet),
            new FilterMenuItem(409, R.string.filter_food_warm),
            new FilterMenuItem(501, R.string.filter_selfie_1),
            new FilterMenuItem(502, R.string.filter_selfie_2),
            new FilterMenuItem(503, R.string.filter_selfie_3),
            new FilterMenuItem(504, R.string.filter_selfie_4),
            new FilterMenuItem(505, R.string.filter_selfie_5),
            new FilterMenuItem(506, R.string.filter_selfie_6),
            new FilterMenuItem(551, R.string.filter_gogung_1),
            new FilterMenuItem(552, R.string.filter_gogung_2),
            new FilterMenuItem(553, R.string.filter_gogung_3),
            new FilterMenuItem(901, R.string.filter_bw_lip),
            new FilterMenuItem(2018, R.string.filter_lisbon),
            new FilterMenuItem(2019, R.string.filter_budapest),
            new FilterMenuItem(2021, R.string.filter_istanbul),
            new FilterMenuItem(2053, R.string.filter_chicago),
            new FilterMenuItem(2201, R.string.filter_melbourne)
    };

    public static ImageMenuItem[] getItems() {
        // No copy is made: the shared static array itself is returned.
        return ITEMS;
    }
}
