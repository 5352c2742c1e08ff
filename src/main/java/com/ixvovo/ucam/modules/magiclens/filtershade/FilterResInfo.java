/*
 * Tells the rendering code which drawable resources a shader needs as extra textures, keyed by the
 * shader's file name. The static initializer fills two fixed tables once: one maps a name to a
 * single drawable ID, the other to an ordered list of IDs. A third table, for manga frames, is
 * rebuilt at run time by initMangaFilterMap and maps generated keys to drawable names instead of
 * IDs. Callers should ask isNeedResourceTexture before getDrawableID, because getDrawableID throws
 * for names found in neither fixed table. isNeedTouchView compares against four constants and
 * reads no table.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import com.ixvovo.ucam.haiwai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * isNeedResourceTexture: Find out the effect is need an extra resource texture or not
 * getDrawableID: Get a resource drawableID according to a filter name
 */
public class FilterResInfo {
    /**
     * These strings are the shader file names used as lookup keys, and lookups are exact and
     * case-sensitive. Many constants have no entry in either table, for example FILTER_TYPE_NORMAL
     * and FILTER_TYPE_PARTIALEDGE1, so isNeedResourceTexture returns false for them and
     * getDrawableID would throw.
     */
    public static final String FILTER_TYPE_NORMAL = "filter_001.fs";
    public static final String FILTER_TYPE_THIN = "filter_002_thin.fs";
    public static final String FILTER_TYPE_FAT = "filter_003_fat.fs";
    public static final String FILTER_TYPE_SINGLECOLOR = "filter_029_singlecolor.fs";
    public static final String FILTER_TYPE_CIRCLEBLUR = "filter_033_circleblur.fs";
    public static final String FILTER_TYPE_RECTBLUR = "filter_034_rectblur.fs";
    public static final String FILTER_TYPE_INSTAGRAM_0 = "filter_040_instagram0.fs";
    public static final String FILTER_TYPE_INSTAGRAM_1 = "filter_041_instagram1.fs";
    public static final String FILTER_TYPE_INSTAGRAM_2 = "filter_042_instagram2.fs";
    public static final String FILTER_TYPE_INSTAGRAM_3 = "filter_043_instagram3.fs";
    public static final String FILTER_TYPE_INSTAGRAM_4 = "filter_044_instagram4.fs";
    public static final String FILTER_TYPE_INSTAGRAM_5 = "filter_045_instagram5.fs";
    public static final String FILTER_TYPE_INSTAGRAM_6 = "filter_046_instagram6.fs";
    public static final String FILTER_TYPE_INSTAGRAM_7 = "filter_047_instagram7.fs";
    public static final String FILTER_TYPE_INSTAGRAM_8 = "filter_048_instagram8.fs";
    public static final String FILTER_TYPE_INSTAGRAM_9 = "filter_049_instagram9.fs";
    public static final String FILTER_TYPE_TOUCHMOSAIC = "filter_050_touchmosaic.fs";
    public static final String FILTER_TYPE_PARTIALEDGE1 = "filter_051_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE2 = "filter_052_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE3 = "filter_053_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE4 = "filter_054_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE5 = "filter_055_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE6 = "filter_056_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE7 = "filter_057_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE8 = "filter_058_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE9 = "filter_059_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE10 = "filter_060_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE11 = "filter_061_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE12 = "filter_062_partialedge.fs";
    public static final String FILTER_TYPE_PARTIALEDGE13 = "filter_063_partialedge.fs";
    public static final String FILTER_TYPE_INSTAGRAM_1977 = "filter_304_instagram1977.fs";
    public static final String FILTER_TYPE_INSTAGRAM_AMARO = "filter_300_multires_amaro.fs";
    public static final String FILTER_TYPE_INSTAGRAM_BRANNAN = "filter_301_multires_brannan.fs";
    public static final String FILTER_TYPE_INSTAGRAM_EARLYBIRD = "filter_302_multires_earlybird.fs";
    public static final String FILTER_TYPE_INSTAGRAM_HEFE = "filter_303_multires_hefe.fs";
    public static final String FILTER_TYPE_KWELL = "filter_306_kwell.fs";
    public static final String FILTER_TYPE_NASHVILLE = "filter_307_nashville.fs";
    public static final String FILTER_TYPE_RISE = "filter_308_rise.fs";
    public static final String FILTER_TYPE_SIERRA = "filter_309_sierra.fs";
    public static final String FILTER_TYPE_TOASTER = "filter_310_toaster.fs";
    public static final String FILTER_TYPE_VALENCIA = "filter_311_valencia.fs";
    public static final String FILTER_TYPE_WALDEN = "filter_312_walden.fs";
    public static final String FILTER_TYPE_XPRO = "filter_313_xpro.fs";
    public static final String FILTER_TYPE_HUDSON = "filter_314_hudson.fs";
    public static final String FILTER_TYPE_RAINBOW_11 = "filter_089_rainbow.fs";
    public static final String FILTER_TYPE_FLOWERINESS_12 = "filter_092_floweriness.fs";
    public static final String FILTER_TYPE_FLY_13 = "filter_093_fly.fs";
    public static final String FILTER_TYPE_LOTUS_14 = "filter_094_lotus.fs";
    public static final String FILTER_TYPE_BLESS_15 = "filter_095_bless.fs";
    public static final String FILTER_TYPE_SPARKLING_16 = "filter_096_sparkling.fs";
    public static final String FILTER_TYPE_HOPE_17 = "filter_097_hope.fs";
    public static final String FILTER_TYPE_HAPPY_18 = "filter_098_happy.fs";
    public static final String FILTER_TYPE_TWINKLE = "filter_wl09twinkle.fs";
    public static final String FILTER_TYPE_AUTUMN_10 = "filter_088_autumn.fs";
    public static final String FILTER_TYPE_DREAM = "filter_106_dream.fs";
    public static final String FILTER_TYPE_ITEM14 = "filter_item14.fs";
    public static final String FILTER_TYPE_ITEM17 = "filter_item17.fs";
    public static final String FILTER_TYPE_CARAMEL = "filter_wl06caramel.fs";
    public static final String FILTER_TYPE_VACATION = "filter_wl11vacation.fs";
    public static final String FILTER_TYPE_CHERRY = "filter_wl12cherry.fs";
    public static final String FILTER_TYPE_MINT = "filter_wl03mint.fs";
    public static final String FILTER_TYPE_SHUNSHINE = "filter_wl05shunshine.fs";
    public static final String FILTER_TYPE_CHESTNUT = "filter_wl04chestnut.fs";
    public static final String FILTER_TYPE_SPRING = "filter_wl10spring.fs";
    public static final String FILTER_TYPE_NIGHTVISION = "filter_017_nightvision.fs";
    public static final String FILTER_TYPE_C3601 = "filter_c360_1.fs";
    public static final String FILTER_TYPE_C3602 = "filter_c360_2.fs";
    public static final String FILTER_TYPE_C3604 = "filter_c360_4.fs";
    public static final String FILTER_TYPE_C3606 = "filter_c360_6.fs";
    public static final String FILTER_TYPE_C3607 = "filter_c360_7.fs";
    public static final String FILTER_TYPE_XINGMANG = "xingmang.fs";
    public static final String FILTER_TYPE_CUTE_23 = "filter_100_cute.fs";
    public static final String FILTER_TYPE_COLORFUL_21 = "filter_099_colorful.fs";
    public static final String FILTER_TYPE_BRIGHT_22 = "filter_091_bright.fs";
    public static final String FILTER_TYPE_BLUE_24 = "filter_101_blue.fs";
    public static final String FILTER_TYPE_GRAYSKETCH_25 = "filter_102_graysketch.fs";
    public static final String FILTER_TYPE_COLORPENCIL_26 = "filter_103_colorpencil.fs";
    public static final String FILTER_TYPE_BLOOM_20 = "filter_090_bloom.fs";
    public static final String FILTER_ABSE_BRT20 = "filter_brightness20.fs";
    public static final String FILTER_ABSE_BRT40 = "filter_brightness40.fs";
    public static final String FILTER_ABSE_BRT60 = "filter_brightness60.fs";
    public static final String FILTER_VF133 = "filter_vf133.fs";
    public static final String FILTER_VF101 = "filter_vf101.fs";
    public static final String FILTER_VF120 = "filter_vf120.fs";
    public static final String FILTER_VF122 = "filter_vf122.fs";
    public static final String FILTER_VF103 = "filter_vf103.fs";
    public static final String FILTER_VF107 = "filter_vf107.fs";
    public static final String FILTER_VF165 = "filter_vf165.fs";
    public static final String FILTER_MMO2_BREEZY = "filter_mmo2_breezy.fs";
    public static final String FILTER_DUSTY_04_SOFTLIGHT = "filter_dusty_04_softlight.fs";
    /**
     * The key keeps the capital L in "softLight"; a caller passing an all-lowercase spelling would
     * match no table entry.
     */
    public static final String FILTER_DUSTY_03_SOFTLIGHT = "filter_dusty_03_softLight.fs";
    public static final String FILTER_ABSE = "filter_abao.fs";

    /**
     * Maps a shader name to exactly one drawable ID and is written only in the static block.
     * Several names share one drawable, e.g. all ten FILTER_TYPE_INSTAGRAM_0 to _9 resolve to
     * res_instagram_lomocolor.
     */
    private static HashMap<String, Integer> mFilterMap;
    /**
     * Created at declaration so that isNeedMangaResourceTexture returns false and getDrawableName
     * returns null, rather than failing, before initMangaFilterMap has run.
     */
    private static HashMap<String, String> mMangaFilterMap = new HashMap<String, String>();
    /**
     * Maps a shader name to an ordered list of drawable IDs; the list is handed back as stored by
     * getDrawableID, so its order is the order the textures reach the caller. None of its keys
     * also appear in mFilterMap.
     */
    private static HashMap<String, List<Integer>> mMultiResMap;
    static {
        mFilterMap = new HashMap<String, Integer>();
        // PARTIALEDGE2 and PARTIALEDGE9 both point at res_partial_effect_7, while PARTIALEDGE1, 4,
        // 5, 6 and 10 to 13 get no entry at all.
        mFilterMap.put(FILTER_TYPE_PARTIALEDGE2, R.drawable.res_partial_effect_7);
        mFilterMap.put(FILTER_TYPE_PARTIALEDGE3, R.drawable.res_partial_effect_1);
        mFilterMap.put(FILTER_TYPE_PARTIALEDGE7, R.drawable.res_partial_effect_5);
        mFilterMap.put(FILTER_TYPE_PARTIALEDGE8, R.drawable.res_partial_effect_6);
        mFilterMap.put(FILTER_TYPE_PARTIALEDGE9, R.drawable.res_partial_effect_7);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_0, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_1, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_2, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_3, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_4, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_5, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_6, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_7, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_8, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_9, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_1977, R.drawable.res_instagram1977);
        mFilterMap.put(FILTER_TYPE_NIGHTVISION, R.drawable.res_star);
        mFilterMap.put(FILTER_TYPE_AUTUMN_10, R.drawable.autumn_1);
        mFilterMap.put(FILTER_TYPE_RAINBOW_11, R.drawable.rainbow_1);
        mFilterMap.put(FILTER_TYPE_COLORFUL_21, R.drawable.effect_colorful_1);
        mFilterMap.put(FILTER_TYPE_DREAM, R.drawable.dream_1);
        mFilterMap.put(FILTER_TYPE_ITEM14, R.drawable.texture_item_14);
        mFilterMap.put(FILTER_TYPE_ITEM17, R.drawable.texture_item_17);
        mFilterMap.put(FILTER_TYPE_MINT, R.drawable.wl03_mint);
        mFilterMap.put(FILTER_TYPE_CHESTNUT, R.drawable.wl04_chestnut);
        mFilterMap.put(FILTER_TYPE_SHUNSHINE, R.drawable.wl05_shunshine);
        mFilterMap.put(FILTER_TYPE_CARAMEL, R.drawable.wl06_caramel);
        mFilterMap.put(FILTER_TYPE_TWINKLE, R.drawable.wl09_twinkle);
        mFilterMap.put(FILTER_TYPE_SPRING, R.drawable.wl10_spring);
        mFilterMap.put(FILTER_TYPE_VACATION, R.drawable.wl11_vacation);
        mFilterMap.put(FILTER_TYPE_CHERRY, R.drawable.wl12_cherry);
        mFilterMap.put(FILTER_TYPE_XINGMANG, R.drawable.xingmang);

        // Each c360 shader gets its own drawable; c360_3 and c360_5 have neither a constant nor an
        // entry.
        mFilterMap.put(FILTER_TYPE_C3601, R.drawable.c360_1);
        mFilterMap.put(FILTER_TYPE_C3602, R.drawable.c360_2);
        mFilterMap.put(FILTER_TYPE_C3604, R.drawable.c360_4);
        mFilterMap.put(FILTER_TYPE_C3606, R.drawable.c360_6);
        mFilterMap.put(FILTER_TYPE_C3607, R.drawable.c360_7);

        mFilterMap.put(FILTER_MMO2_BREEZY, R.drawable.mmo2_breezy);
        mFilterMap.put(FILTER_VF103, R.drawable.vf103);
        mFilterMap.put(FILTER_DUSTY_04_SOFTLIGHT, R.drawable.dusty04softlight);
        mFilterMap.put(FILTER_VF133, R.drawable.vf133);
        mFilterMap.put(FILTER_DUSTY_03_SOFTLIGHT, R.drawable.dusty03softlight);
        mFilterMap.put(FILTER_VF165, R.drawable.vf165);
        mFilterMap.put(FILTER_VF122, R.drawable.vf122);
        mFilterMap.put(FILTER_VF101, R.drawable.vf101);
        mFilterMap.put(FILTER_VF120, R.drawable.vf120);
        mFilterMap.put(FILTER_VF107, R.drawable.vf107);
        mFilterMap.put(FILTER_ABSE, R.drawable.abse);
        mFilterMap.put(FILTER_ABSE_BRT40, R.drawable.filter_abs_light);
        // These keys are plain literals with no matching constant, so callers must pass exactly
        // these strings. "filter_nofilter.fs" shares its drawable with FILTER_ABSE_BRT40, while
        // BRT20 and BRT60 have no entry.
        mFilterMap.put("filter_nofilter.fs", R.drawable.filter_abs_light);
        mFilterMap.put("magicfilter_048_instagram8.fs", R.drawable.res_instagram_lomocolor);
        mFilterMap.put("magicfilter_040_instagram0.fs", R.drawable.res_instagram_lomocolor);
        mFilterMap.put("magicfilter_089_rainbow0.fs", R.drawable.rainbow_1);
        mFilterMap.put("magicfilter_049_instagram9.fs", R.drawable.res_instagram_lomocolor);
        mFilterMap.put("magicfilter_043_instagram3.fs", R.drawable.res_instagram_lomocolor);

        // Further literal-only keys, each with its own drawable; they are reachable only through
        // isNeedResourceTexture and getDrawableID.
        mFilterMap.put("filter_darken.fs", R.drawable.res_darken);
        mFilterMap.put("filter_old.fs", R.drawable.res_old);
        mFilterMap.put("filter_greyscale.fs", R.drawable.res_greyscale);


        // Each list below is built once and stored directly as the map value, so the same list
        // object is returned on every lookup of that name.
        mMultiResMap = new HashMap<String, List<Integer>>();
        List<Integer> moonIds = new ArrayList<Integer>();
        moonIds.add(R.drawable.res_mooncolor);
        moonIds.add(R.drawable.res_moonlight);
        mMultiResMap.put("filter_moon.fs", moonIds);

        List<Integer> timeIds = new ArrayList<Integer>();
        timeIds.add(R.drawable.res_timecolor);
        timeIds.add(R.drawable.res_timelight);
        timeIds.add(R.drawable.res_timescreen);
        mMultiResMap.put("filter_time.fs", timeIds);

        List<Integer> amaroIds = new ArrayList<Integer>();
        amaroIds.add(R.drawable.res_multires_amaro0);
        amaroIds.add(R.drawable.res_multires_amaro1);
        amaroIds.add(R.drawable.res_multires_amaro2);
        // The key is written as a literal equal to FILTER_TYPE_INSTAGRAM_AMARO rather than by
        // referencing the constant, so renaming the constant alone would not change this key; the
        // same holds for the other literal keys below.
        mMultiResMap.put("filter_300_multires_amaro.fs", amaroIds);

        List<Integer> xproMagicIds = new ArrayList<Integer>();
        xproMagicIds.add(R.drawable.res_filter_xpro0);
        xproMagicIds.add(R.drawable.res_filter_xpro1);
        // Holds the same two IDs in the same order as the list for "filter_313_xpro.fs", but as a
        // separate list object under a separate key.
        mMultiResMap.put("magicfilter_313_xpro0.fs", xproMagicIds);

        List<Integer> brannanIds = new ArrayList<Integer>();
        brannanIds.add(R.drawable.res_multires_brannan0);
        brannanIds.add(R.drawable.res_multires_brannan1);
        brannanIds.add(R.drawable.res_multires_brannan2);
        brannanIds.add(R.drawable.res_multires_brannan3);
        brannanIds.add(R.drawable.res_multires_brannan4);
        mMultiResMap.put("filter_301_multires_brannan.fs", brannanIds);


        List<Integer> earlybirdIds = new ArrayList<Integer>();
        earlybirdIds.add(R.drawable.res_multires_earlybird0);
        earlybirdIds.add(R.drawable.res_multires_earlybird1);
        earlybirdIds.add(R.drawable.res_multires_earlybird2);
        earlybirdIds.add(R.drawable.res_multires_earlybird3);
        earlybirdIds.add(R.drawable.res_multires_earlybird4);
        mMultiResMap.put("filter_302_multires_earlybird.fs", earlybirdIds);


        List<Integer> hefeIds = new ArrayList<Integer>();
        hefeIds.add(R.drawable.res_multires_hefe0);
        hefeIds.add(R.drawable.res_multires_hefe1);
        hefeIds.add(R.drawable.res_multires_hefe2);
        hefeIds.add(R.drawable.res_multires_hefe3);
        hefeIds.add(R.drawable.res_multires_hefe4);
        mMultiResMap.put("filter_303_multires_hefe.fs", hefeIds);


        // Even a single texture is stored here as a one-element list; getDrawableID then returns
        // this shared list instead of building a new one as it does for mFilterMap entries.
        List<Integer> kwellIds = new ArrayList<Integer>();
        kwellIds.add(R.drawable.res_filter_kelvin);
        mMultiResMap.put("filter_306_kwell.fs", kwellIds);

        List<Integer> nashvilleIds = new ArrayList<Integer>();
        nashvilleIds.add(R.drawable.res_filter_nashville);
        mMultiResMap.put("filter_307_nashville.fs", nashvilleIds);

        // Rise, sierra and hudson each take three textures, toaster takes five, valencia and
        // walden take two; the shader presumably indexes its samplers in this same order.
        List<Integer> riseIds = new ArrayList<Integer>();
        riseIds.add(R.drawable.res_filter_rise0);
        riseIds.add(R.drawable.res_filter_rise1);
        riseIds.add(R.drawable.res_filter_rise2);
        mMultiResMap.put("filter_308_rise.fs", riseIds);

        List<Integer> sierraIds = new ArrayList<Integer>();
        sierraIds.add(R.drawable.res_filter_sierra0);
        sierraIds.add(R.drawable.res_filter_sierra1);
        sierraIds.add(R.drawable.res_filter_sierra2);
        mMultiResMap.put("filter_309_sierra.fs", sierraIds);

        List<Integer> toasterIds = new ArrayList<Integer>();
        toasterIds.add(R.drawable.res_filter_toaster0);
        toasterIds.add(R.drawable.res_filter_toaster1);
        toasterIds.add(R.drawable.res_filter_toaster2);
        toasterIds.add(R.drawable.res_filter_toaster3);
        toasterIds.add(R.drawable.res_filter_toaster4);
        mMultiResMap.put("filter_310_toaster.fs", toasterIds);

        List<Integer> valenciaIds = new ArrayList<Integer>();
        valenciaIds.add(R.drawable.res_filter_valencia0);
        valenciaIds.add(R.drawable.res_filter_valencia1);
        mMultiResMap.put("filter_311_valencia.fs", valenciaIds);

        List<Integer> waldenIds = new ArrayList<Integer>();
        waldenIds.add(R.drawable.res_filter_walden0);
        waldenIds.add(R.drawable.res_filter_walden1);
        mMultiResMap.put("filter_312_walden.fs", waldenIds);

        List<Integer> xproIds = new ArrayList<Integer>();
        xproIds.add(R.drawable.res_filter_xpro0);
        xproIds.add(R.drawable.res_filter_xpro1);
        mMultiResMap.put("filter_313_xpro.fs", xproIds);

        List<Integer> hudsonIds = new ArrayList<Integer>();
        hudsonIds.add(R.drawable.res_filter_hudson0);
        hudsonIds.add(R.drawable.res_filter_hudson1);
        hudsonIds.add(R.drawable.res_filter_hudson2);
        mMultiResMap.put("filter_314_hudson.fs", hudsonIds);

    }

    /**
     * Init the manga drawables, keyed by "filter_200_manga.fs_" plus the frame index
     * @param drawableNames The name of the drawables to be drawn
     */
    public static void initMangaFilterMap(String drawableNames []) {
        // Either branch leaves the map empty before refilling, so keys from an earlier call never
        // survive. Example: a call with three names creates keys _0 to _2; a later call with two
        // names leaves only _0 and _1.
        if (mMangaFilterMap == null) {
            mMangaFilterMap = new HashMap<String, String>();
        } else {
            mMangaFilterMap.clear();
        }

        // A null array leaves the map empty, so afterwards every manga lookup answers false or
        // null.
        if(drawableNames != null) {
            for (int i = 0; i < drawableNames.length; i++) {
                // The key comes from the array position, e.g. index 0 gives
                // "filter_200_manga.fs_0" and index 4 gives "filter_200_manga.fs_4"; array order
                // therefore decides which frame key gets which name, and repeated names are stored
                // once per index.
                StringBuffer name = new StringBuffer("filter_200_manga.fs_");
                name.append(i);
                mMangaFilterMap.put(name.toString(), drawableNames[i]);
            }
        }
    }

    /**
     * Get if a filter needs an extra resource texture
     * @param filterName
     * @return true if the filter need texture of the resID
     */
    public static boolean isNeedResourceTexture(String filterName) {
        // True when the name is a key of either fixed table; the manga table is not consulted
        // here, so manga frame keys need isNeedMangaResourceTexture instead. A null name yields
        // false because neither HashMap holds a null key.
        return (mFilterMap.containsKey(filterName))
                || (mMultiResMap.containsKey(filterName));
    }

    /**
     * Checks only the keys generated by the latest initMangaFilterMap call, so the answer changes
     * whenever that method is called again.
     */
    public static boolean isNeedMangaResourceTexture(String filterName) {
        return mMangaFilterMap.containsKey(filterName);
    }

    /**
     * Get the drawable name of a manga frame
     * @param filterName
     * @return The drawable name of the frame
     */
    public static String getDrawableName(String filterName) {
        // Returns null for an unknown key, for any key before initMangaFilterMap runs, and for
        // every key after it was called with a null array.
        return mMangaFilterMap.get(filterName);
    }

    /**
     * Get the resources of the filter<br/>
     * @param filterName
     * @return The drawable ID of the filters
     */
    public static List<Integer> getDrawableID(String filterName) {
        // The list table is checked first, so a name present there always yields its stored
        // multi-texture list. Example: "filter_313_xpro.fs" gives the shared list
        // [res_filter_xpro0, res_filter_xpro1], while "filter_088_autumn.fs" gives a fresh list
        // holding only autumn_1.
        List<Integer> resIds;
        if (mMultiResMap.containsKey(filterName)) {
            // This is the map's own list object, so a caller that adds or removes elements changes
            // what every later lookup of this name returns.
            resIds = mMultiResMap.get(filterName);
        } else if (mFilterMap.containsKey(filterName)) {
            resIds = new ArrayList<Integer>();
            resIds.add(mFilterMap.get(filterName));
        } else {
            // Any name in neither table, including null and manga frame keys, ends here with an
            // unchecked exception whose message contains the name.
            throw new RuntimeException("The effect " + filterName + " has no resource!");
        }
        return resIds;
    }

    /**
     * Get if the filter needs the touch view
     * @param filterName
     * @return TRUE if the filter needs the touch view, else FALSE
     */
    public static boolean isNeedTouchView(String filterName) {
        // The constants are the receivers of equals, so a null filterName returns false instead of
        // throwing. Only these four shader names need the touch view, and the result does not
        // depend on any of the resource tables.
        return FILTER_TYPE_THIN.equals(filterName) || FILTER_TYPE_FAT.equals(filterName)
                || FILTER_TYPE_CIRCLEBLUR.equals(filterName) || FILTER_TYPE_RECTBLUR.equals(filterName);
    }
}
