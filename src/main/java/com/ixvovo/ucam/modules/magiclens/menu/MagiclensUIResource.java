/*
 * Keeps one shared in-memory registry of lens effect entries (ShaderItem) and saves each list's
 * order to SharedPreferences as JSON strings. The registry holds eight numbered category lists, a
 * filter list, a manga list and a combined "showed" list. On the first init of a list, a stored
 * count of zero or less causes the built-in defaults to be written under numbered slot keys
 * (prefix plus index) along with a new count. Otherwise the list is rebuilt by reading those
 * slots. Several built-in lists leave out entries when the device model string from Models matches
 * a per-effect exclusion list. initLikedList must run before initMagiclensShowedList, because the
 * showed list starts as a copy of the category 0 list.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.SharedPreferences;
import android.util.SparseArray;

import com.ixvovo.ucam.compatible.Models;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton registry; callers reach it through getInstance, and every list field stays null until
 * its init method or lazy builder runs, so getters can return null before that point.
 */
public class MagiclensUIResource {

    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static MagiclensUIResource mInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * check and the assignment have no locking around them.
     */
    public static MagiclensUIResource getInstance() {
        if (mInstance == null) {
            mInstance = new MagiclensUIResource();
        }
        return mInstance;
    }

    /**
     * Maps an integer category key to an item list; getCateItems reads it.
     */
    private SparseArray<ArrayList<ShaderItem>> mArr;
    /**
     * Combined list built once by initMagiclensShowedList: the category 0 entries minus its last
     * one, followed by entries not already present; null until that method runs.
     */
    private ArrayList<ShaderItem> mShowedItemList;

    /**
     * Working ordered list for category 0, filled by initLikedList; the exchange and update
     * methods change this category only.
     */
    private ArrayList<ShaderItem> currentCategoryListCate0;
    /**
     * Working lists for categories 1 to 7 follow the same pattern as category 0 and are returned
     * by getLikedList.
     */
    private ArrayList<ShaderItem> currentCategoryListCate1;
    private ArrayList<ShaderItem> currentCategoryListCate2;
    private ArrayList<ShaderItem> currentCategoryListCate3;
    private ArrayList<ShaderItem> currentCategoryListCate4;
    private ArrayList<ShaderItem> currentCategoryListCate5;
    private ArrayList<ShaderItem> currentCategoryListCate6;
    private ArrayList<ShaderItem> currentCategoryListCate7;
    /**
     * Working list for the filter set, filled by initFilterLikedList and returned by
     * getLikedList(-1).
     */
    private ArrayList<ShaderItem> currentFilterList;

    /**
     * Built-in defaults for each category, created once by getLikedItems and then reused; the
     * working lists copy their references, so reordering a working list leaves these lists in
     * their original order even though both share the same item objects.
     */
    private ArrayList<ShaderItem> defaultLikedItemsCate0;
    private ArrayList<ShaderItem> defaultLikedItemsCate1;
    private ArrayList<ShaderItem> defaultLikedItemsCate2;
    private ArrayList<ShaderItem> defaultLikedItemsCate3;
    private ArrayList<ShaderItem> defaultLikedItemsCate4;
    private ArrayList<ShaderItem> defaultLikedItemsCate5;
    private ArrayList<ShaderItem> defaultLikedItemsCate6;
    private ArrayList<ShaderItem> defaultLikedItemsCate7;
    /**
     * Built-in defaults for the filter list, created once by getFilterListLikedItems.
     */
    private ArrayList<ShaderItem> defaultLikedItemsFilterList;
    /**
     * Manga entries, rebuilt from the frame names on each initMangaList call with a non-null
     * array.
     */
    private ArrayList<ShaderItem> defaultMangaItems;

    /**
     * Key for an int that records the size of the showed list the first time that list was built.
     */
    private static final String MAGICLENS_NUMBER = "Magiclens_Number";

    /**
     * Slot key prefixes: each prefix is joined with a slot index to name one stored item, so
     * changing any of these texts makes items saved earlier unreachable.
     */
    private static final String LIKED_CATE0  = "Magiclens_Liked_0141028C_";
    private static final String LIKED_CATE1  = "Magiclens_Liked_1141028C_";
    private static final String LIKED_CATE2  = "Magiclens_Liked_2141028C_";
    private static final String LIKED_CATE3  = "Magiclens_Liked_3141028C_";
    private static final String LIKED_CATE4  = "Magiclens_Liked_4141028C_";
    private static final String LIKED_CATE5  = "Magiclens_Liked_5141028_C";
    private static final String LIKED_CATE6  = "Magiclens_Liked_6141028_C";
    private static final String LIKED_CATE7  = "Magiclens_Liked_7141028_C";
    private static final String LIKED_FILTERLIST  = "Magiclens_Liked_FilterList1022_";
    /**
     * Count keys that pair with the prefixes above; each holds how many slots a category has, and
     * zero or absent means the defaults have not been seeded yet.
     */
    private static final String LIKED_COUNT_CATE0  = "Magiclens_Liked_0141028C_COUNT";
    private static final String LIKED_COUNT_CATE1  = "Magiclens_Liked_1141028C_COUNT";
    private static final String LIKED_COUNT_CATE2  = "Magiclens_Liked_2141028C_COUNT";
    private static final String LIKED_COUNT_CATE3  = "Magiclens_Liked_3141028C_COUNT";
    private static final String LIKED_COUNT_CATE4  = "Magiclens_Liked_4141028C_COUNT";
    private static final String LIKED_COUNT_CATE5  = "Magiclens_Liked_5141028_CCOUNT";
    private static final String LIKED_COUNT_CATE6  = "Magiclens_Liked_6141028_CCOUNT";
    private static final String LIKED_COUNT_CATE7  = "Magiclens_Liked_7141028_CCOUNT";
    private static final String LIKED_COUNT_FILTERLIST  = "Magiclens_Liked_FilterList1022_COUNT";

    /**
     * Prefix and count key for the showed list's stored slots, read by initMagiclensShowedList and
     * written by the static showed helpers.
     */
    private static final String SHOWED           = "Magiclens_Showed_";
    private static final String SHOWED_COUNT     = "Magiclens_Showed_COUNT";

    private MagiclensUIResource() {
    }

    private void init() {
    }

    /**
     * A null array leaves the list as it was, and it may remain null. Otherwise the list is
     * created or cleared and gets one entry per frame. Every entry shares the same label name and
     * index 0, and its value ends in the frame position, so frame 2 gets "filter_200_manga.fs_2".
     */
    public void initMangaList(String[] frames) {
        if (frames != null) {
            if (this.defaultMangaItems == null) {
                this.defaultMangaItems = new ArrayList<ShaderItem>();
            } else {
                this.defaultMangaItems.clear();
            }
            for (int i = 0; i < frames.length; i++) {
                // The shader value is the fixed base name followed by the loop index, which lets
                // each frame entry carry a distinct value.
                StringBuffer filter = new StringBuffer();
                filter.append("filter_200_manga.fs_");
                filter.append(i);
                defaultMangaItems.add(new ShaderItem("text_magiclens_manga01", filter.toString(), frames[i], 0));
            }
        }
    }

    /**
     * Runs its body only while the filter list is null, so later calls keep whatever is in memory.
     * A stored count of zero or less seeds the eight defaults and saves the count and each item. A
     * positive count reads that many slots instead.
     */
    public void initFilterLikedList(SharedPreferences sp) {
        if (this.currentFilterList == null) {
            this.currentFilterList = new ArrayList<ShaderItem>();
            // Zero comes back both when nothing is stored and when zero was stored, so either case
            // leads to seeding.
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_FILTERLIST);
            if (len <= 0) {
                // Adding at index 0 of an empty list is an append; only references are copied, so
                // later reordering of currentFilterList does not reorder the defaults.
                this.currentFilterList.addAll(0, getFilterListLikedItems());
                // The count and every item are committed separately, each with its own synchronous
                // commit.
                saveSharedPreferencesLikedCount(sp, this.currentFilterList.size(), LIKED_COUNT_FILTERLIST);
                for (int i=0; i < this.currentFilterList.size(); i++) {
                    ShaderItem item = this.currentFilterList.get(i);
                    if (item != null) {
                        // Slot i stores the item at position i, so the saved order matches the
                        // list order.
                        saveSharedPreferencesLikedShaderi(sp, i, item, LIKED_FILTERLIST);
                    }
                }
            } else {
                // A slot that is missing or fails to parse reads as null and is skipped, so the
                // rebuilt list can be shorter than the stored count.
                for (int i=0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i, LIKED_FILTERLIST);
                    if (item != null) {
                        this.currentFilterList.add(item);
                    }
                }
            }
        }
    }

    /**
     * Initializes categories 0 to 7 in turn, each in the same way as initFilterLikedList, with its
     * own count key and slot prefix. Each block is guarded by its list being null, so a category
     * is loaded once and later calls skip it. The stored lists keep whatever the model exclusions
     * produced when they were first seeded, so changing an exclusion list later does not change
     * data already saved.
     */
    public void initLikedList(SharedPreferences sp) {
        // Category 0 is also the source for initMagiclensShowedList, which fails on a null list,
        // so this block must have run before that call.
        if (this.currentCategoryListCate0 == null) {
            this.currentCategoryListCate0 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE0);
            if (len <= 0) {
                this.currentCategoryListCate0.addAll(0, getLikedItems(0));
                saveSharedPreferencesLikedCount(sp, this.currentCategoryListCate0.size(), LIKED_COUNT_CATE0);
                for (int i=0; i < this.currentCategoryListCate0.size(); i++) {
                    ShaderItem item = this.currentCategoryListCate0.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item, LIKED_CATE0);
                    }
                }
            } else {
                for (int i=0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i, LIKED_CATE0);
                    if (item != null) {
                        this.currentCategoryListCate0.add(item);
                    }
                }
            }
        }
        if (this.currentCategoryListCate1 == null) {
            this.currentCategoryListCate1 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE1);
            if (len <= 0) {
                this.currentCategoryListCate1.addAll(0, getLikedItems(1));
                saveSharedPreferencesLikedCount(sp, this.currentCategoryListCate1.size(), LIKED_COUNT_CATE1);
                for (int i=0; i < this.currentCategoryListCate1.size(); i++) {
                    ShaderItem item = this.currentCategoryListCate1.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item, LIKED_CATE1);
                    }
                }
            } else {
                for (int i=0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i, LIKED_CATE1);
                    if (item != null) {
                        this.currentCategoryListCate1.add(item);
                    }
                }
            }
        }
        if (this.currentCategoryListCate2 == null) {
            this.currentCategoryListCate2 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE2);
            if (len <= 0) {
                this.currentCategoryListCate2.addAll(0, getLikedItems(2));
                saveSharedPreferencesLikedCount(sp, this.currentCategoryListCate2.size(), LIKED_COUNT_CATE2);
                for (int i=0; i < this.currentCategoryListCate2.size(); i++) {
                    ShaderItem item = this.currentCategoryListCate2.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item, LIKED_CATE2);
                    }
                }
            } else {
                for (int i=0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i, LIKED_CATE2);
                    if (item != null) {
                        this.currentCategoryListCate2.add(item);
                    }
                }
            }
        }
        // Category 3 can seed an empty list on an excluded model; that saves a count of 0, so
        // every launch sees zero again and repeats the seeding.
        if (this.currentCategoryListCate3 == null) {
            this.currentCategoryListCate3 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE3);
            if (len <= 0) {
                this.currentCategoryListCate3.addAll(0, getLikedItems(3));
                saveSharedPreferencesLikedCount(sp, this.currentCategoryListCate3.size(), LIKED_COUNT_CATE3);
                for (int i=0; i < this.currentCategoryListCate3.size(); i++) {
                    ShaderItem item = this.currentCategoryListCate3.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item, LIKED_CATE3);
                    }
                }
            } else {
                for (int i=0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i, LIKED_CATE3);
                    if (item != null) {
                        this.currentCategoryListCate3.add(item);
                    }
                }
            }
        }
        if (this.currentCategoryListCate4 == null) {
            this.currentCategoryListCate4 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE4);
            if (len <= 0) {
                this.currentCategoryListCate4.addAll(0, getLikedItems(4));
                saveSharedPreferencesLikedCount(sp, this.currentCategoryListCate4.size(), LIKED_COUNT_CATE4);
                for (int i=0; i < this.currentCategoryListCate4.size(); i++) {
                    ShaderItem item = this.currentCategoryListCate4.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item, LIKED_CATE4);
                    }
                }
            } else {
                for (int i=0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i, LIKED_CATE4);
                    if (item != null) {
                        this.currentCategoryListCate4.add(item);
                    }
                }
            }
        }
        // Category 5 defaults depend on four model checks, so the number of seeded slots here
        // differs between devices.
        if (this.currentCategoryListCate5 == null) {
            this.currentCategoryListCate5 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE5);
            if (len <= 0) {
                this.currentCategoryListCate5.addAll(0, getLikedItems(5));
                saveSharedPreferencesLikedCount(sp, this.currentCategoryListCate5.size(), LIKED_COUNT_CATE5);
                for (int i=0; i < this.currentCategoryListCate5.size(); i++) {
                    ShaderItem item = this.currentCategoryListCate5.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item, LIKED_CATE5);
                    }
                }
            } else {
                for (int i=0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i, LIKED_CATE5);
                    if (item != null) {
                        this.currentCategoryListCate5.add(item);
                    }
                }
            }
        }
        if (this.currentCategoryListCate6 == null) {
            this.currentCategoryListCate6 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE6);
            if (len <= 0) {
                this.currentCategoryListCate6.addAll(0, getLikedItems(6));
                saveSharedPreferencesLikedCount(sp, this.currentCategoryListCate6.size(), LIKED_COUNT_CATE6);
                for (int i=0; i < this.currentCategoryListCate6.size(); i++) {
                    ShaderItem item = this.currentCategoryListCate6.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item, LIKED_CATE6);
                    }
                }
            } else {
                for (int i=0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i, LIKED_CATE6);
                    if (item != null) {
                        this.currentCategoryListCate6.add(item);
                    }
                }
            }
        }
        if (this.currentCategoryListCate7 == null) {
            this.currentCategoryListCate7 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE7);
            if (len <= 0) {
                this.currentCategoryListCate7.addAll(0, getLikedItems(7));
                saveSharedPreferencesLikedCount(sp, this.currentCategoryListCate7.size(), LIKED_COUNT_CATE7);
                for (int i=0; i < this.currentCategoryListCate7.size(); i++) {
                    ShaderItem item = this.currentCategoryListCate7.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item, LIKED_CATE7);
                    }
                }
            } else {
                for (int i=0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i, LIKED_CATE7);
                    if (item != null) {
                        this.currentCategoryListCate7.add(item);
                    }
                }
            }
        }
    }

    /**
     * Maps 0 to 7 to the category lists and -1 to the filter list; any other value returns null,
     * and a valid key still returns null before its init method has run.
     */
    public ArrayList<ShaderItem> getLikedList(int cate) {
        return cate == 0 ? this.currentCategoryListCate0 : cate == 1 ? this.currentCategoryListCate1 : cate == 2 ?
                this.currentCategoryListCate2 : cate == 3 ? this.currentCategoryListCate3 : cate == 4 ? this.currentCategoryListCate4
                        : cate == 5 ? this.currentCategoryListCate5 : cate == 6 ? this.currentCategoryListCate6 :
                            cate == 7 ? this.currentCategoryListCate7 : cate == -1 ? this.currentFilterList : null;
    }

    /**
     * Swaps by writing item1 at position0 and item0 at position1, using the items the caller
     * passes rather than the ones read from the list, and only changes category 0. Nothing happens
     * when the list is null or either position is at or past its size, and nothing is saved here.
     */
    public void exchangeLikedItems(int position0, int position1, ShaderItem item0, ShaderItem item1) {
        // Only the upper bound is compared here, so a negative position still reaches set, and set
        // then throws IndexOutOfBoundsException.
        if (this.currentCategoryListCate0 != null && position0 < this.currentCategoryListCate0.size() && position1 < this.currentCategoryListCate0.size()) {
            this.currentCategoryListCate0.set(position0, item1);
            this.currentCategoryListCate0.set(position1, item0);
        }
    }

    /**
     * Replaces one category 0 entry in memory only; the index must lie inside the current list or
     * set throws, and saving is left to the static slot helpers.
     */
    public void updateLikedList(int index, ShaderItem item) {
        if (this.currentCategoryListCate0 != null) {
            this.currentCategoryListCate0.set(index, item);
        }
    }

    /**
     * Overwrites category 0 positions 0 to len-1 with the array entries in order; len must not
     * exceed the array length or the list size, or the loop throws partway after some positions
     * have already changed.
     */
    public void updateLikedList(ShaderItem[] arr,int len) {
        if (this.currentCategoryListCate0 != null) {
            for(int i = 0; i< len; i++) {
                this.currentCategoryListCate0.set(i, arr[i]);
            }
        }
    }

    /**
     * Built on the first call and then cached; index++ numbers the eight entries 0 to 7 in
     * insertion order.
     */
    private ArrayList<ShaderItem> getFilterListLikedItems() {
        if (this.defaultLikedItemsFilterList == null) {
            int index = 0;
            this.defaultLikedItemsFilterList = new ArrayList<ShaderItem>();
            this.defaultLikedItemsFilterList.add(new ShaderItem("text_magiclens_nofilter", "filter_nofilter.fs", "effect_nofilter", index++));
            this.defaultLikedItemsFilterList.add(new ShaderItem("text_magiclens_abs_bright", "filter_brightness40.fs", "effect_abs_bright", index++));
            this.defaultLikedItemsFilterList.add(new ShaderItem("text_magiclens_filter_instagram9", "magicfilter_048_instagram8.fs", "effect_filter_desert", index++));
            this.defaultLikedItemsFilterList.add(new ShaderItem("text_magiclens_filter_fresh", "magicfilter_040_instagram0.fs", "effect_filter_fresh", index++));
            this.defaultLikedItemsFilterList.add(new ShaderItem("text_magiclens_filter_rainbrown", "magicfilter_089_rainbow0.fs", "effect_filter_rainbrown", index++));
            this.defaultLikedItemsFilterList.add(new ShaderItem("text_magiclens_abs","filter_abao.fs","effect_abs", index++));
            this.defaultLikedItemsFilterList.add(new ShaderItem("text_magiclens_filter_instagram8", "magicfilter_049_instagram9.fs", "effect_filter_jiangnan", index++));
            this.defaultLikedItemsFilterList.add(new ShaderItem("text_magiclens_filter_xpro", "magicfilter_313_xpro0.fs", "effect_filter_xpro", index++));
        }
        return this.defaultLikedItemsFilterList;
    }

    /**
     * Builds each category's defaults once and caches them, returning the cached list on later
     * calls; a value outside 0 to 7 returns null. The index counter only advances when an entry is
     * added, so indexes stay consecutive after a skipped entry. For example, on a model excluded
     * from night vision, category 5 gives the mosaic entry index 5 instead of 6.
     */
    private ArrayList<ShaderItem> getLikedItems(int cate) {
        switch (cate) {
            case 0:
            if (this.defaultLikedItemsCate0 == null) {
                int index = 0;
                this.defaultLikedItemsCate0 = new ArrayList<ShaderItem>();
                this.defaultLikedItemsCate0.add(new ShaderItem("text_magiclen_10", "filter_wl03mint.fs", "effect_10", index++));
                this.defaultLikedItemsCate0.add(new ShaderItem("text_magiclen_24", "filter_c360_4.fs", "effect_24", index++));
                this.defaultLikedItemsCate0.add(new ShaderItem("text_magiclens_hudson", "filter_314_hudson.fs", "effect_hudson", index++));
                this.defaultLikedItemsCate0.add(new ShaderItem("text_magiclens_instagram0", "filter_040_instagram0.fs", "effect_fresh", index++));
                this.defaultLikedItemsCate0.add(new ShaderItem("text_magiclens_instagram4", "filter_044_instagram4.fs", "effect_korea", index++));
                this.defaultLikedItemsCate0.add(new ShaderItem("text_magiclens_instagram7", "filter_047_instagram7.fs", "effect_france", index++));
                this.defaultLikedItemsCate0.add(new ShaderItem("text_magiclens_amaro", "filter_300_multires_amaro.fs", "effect_amaro", index++));
                this.defaultLikedItemsCate0.add(new ShaderItem("text_magiclens_xpro", "filter_313_xpro.fs", "effect_xpro", index++));
            }
            return this.defaultLikedItemsCate0;
            case 1:
                if (this.defaultLikedItemsCate1 == null) {
                    int index = 0;
                    this.defaultLikedItemsCate1 = new ArrayList<ShaderItem>();
                    this.defaultLikedItemsCate1.add(new ShaderItem("text_magiclens_moon", "filter_moon.fs", "effect_moon", index++));
                    this.defaultLikedItemsCate1.add(new ShaderItem("text_magiclens_instagram1", "filter_041_instagram1.fs", "effect_instagram1", index++));
                    this.defaultLikedItemsCate1.add(new ShaderItem("text_magiclens_instagram2", "filter_042_instagram2.fs", "effect_film", index++));
                    this.defaultLikedItemsCate1.add(new ShaderItem("text_magiclens_instagram6", "filter_046_instagram6.fs", "effect_japan", index++));
                    this.defaultLikedItemsCate1.add(new ShaderItem("text_magiclens_instagram8", "filter_049_instagram9.fs", "effect_jiangnan", index++));
                    this.defaultLikedItemsCate1.add(new ShaderItem("text_magiclens_instagram3", "filter_043_instagram3.fs", "effect_instagram3", index++));
                    this.defaultLikedItemsCate1.add(new ShaderItem("text_magiclens_instagram5", "filter_045_instagram5.fs", "effect_america", index++));
                    this.defaultLikedItemsCate1.add(new ShaderItem("text_magiclens_instagram9", "filter_048_instagram8.fs", "effect_desert", index++));
                    this.defaultLikedItemsCate1.add(new ShaderItem("text_magiclens_rainbrown", "filter_089_rainbow.fs", "effect_rainbrown", index++));
                }
                return this.defaultLikedItemsCate1;
            case 2:
                if (this.defaultLikedItemsCate2 == null) {
                    int index = 0;
                    this.defaultLikedItemsCate2 = new ArrayList<ShaderItem>();
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_5", "filter_item14.fs", "effect_5", index++));
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_6", "filter_item17.fs", "effect_6", index++));
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_11", "filter_wl04chestnut.fs", "effect_11", index++));
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_12", "filter_wl05shunshine.fs", "effect_12", index++));
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_17", "filter_wl10spring.fs", "effect_17", index++));
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_18", "filter_wl11vacation.fs", "effect_18", index++));
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_21", "filter_c360_1.fs", "effect_21", index++));
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_22", "filter_c360_2.fs", "effect_22", index++));
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_26", "filter_c360_6.fs", "effect_26", index++));
                    this.defaultLikedItemsCate2.add(new ShaderItem("text_magiclen_27", "filter_c360_7.fs", "effect_27", index++));
                }
                return this.defaultLikedItemsCate2;
            case 3:
                if (this.defaultLikedItemsCate3 == null) {
                    int index = 0;
                    this.defaultLikedItemsCate3 = new ArrayList<ShaderItem>();
                    // For a model in the reflection check's list, the whole category 3 list stays
                    // empty instead of dropping a single entry.
                    if(!reflectionNotCompitable()) {
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_darken", "filter_darken.fs", "effect_darken", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_old", "filter_old.fs", "effect_old", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_brannan", "filter_301_multires_brannan.fs", "effect_brannan", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_earlybird", "filter_302_multires_earlybird.fs", "effect_earlybird", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_hefe", "filter_303_multires_hefe.fs", "effect_hefe", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_kwell", "filter_306_kwell.fs", "effect_kwell", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_nashville", "filter_307_nashville.fs", "effect_nashville", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_rise", "filter_308_rise.fs", "effect_rise", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_sierra", "filter_309_sierra.fs", "effect_sierra", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_toaster", "filter_310_toaster.fs", "effect_toaster", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_valencia", "filter_311_valencia.fs", "effect_valencia", index++));
                        this.defaultLikedItemsCate3.add(new ShaderItem("text_magiclens_walden", "filter_312_walden.fs", "effect_walden", index++));
                    }
                }
                return this.defaultLikedItemsCate3;
            case 4:
                if (this.defaultLikedItemsCate4 == null) {
                    int index = 0;
                    this.defaultLikedItemsCate4 = new ArrayList<ShaderItem>();
                    this.defaultLikedItemsCate4.add(new ShaderItem("text_magiclens_sepia","filter_sepia.fs", "effect_sepia", index++));
                    this.defaultLikedItemsCate4.add(new ShaderItem("text_magiclens_greyscale","filter_greyscale.fs", "effect_greyscale", index++));
                    this.defaultLikedItemsCate4.add(new ShaderItem("text_magiclens_time","filter_time.fs", "effect_time", index++));
                    this.defaultLikedItemsCate4.add(new ShaderItem("text_magiclens_1839","filter_107_1839.fs", "effect_1839", index++));
                    this.defaultLikedItemsCate4.add(new ShaderItem("text_magiclens_cooling","filter_082_blue.fs", "effect_cool", index++));
                    this.defaultLikedItemsCate4.add(new ShaderItem("text_magiclens_autumn","filter_088_autumn.fs", "effect_autumn", index++));
                    this.defaultLikedItemsCate4.add(new ShaderItem("text_magiclens_blackandwhite","filter_080_blackwhite.fs", "effect_black_white", index++));
                    this.defaultLikedItemsCate4.add(new ShaderItem("text_magiclens_1977","filter_304_instagram1977.fs", "effect_1977", index++));
                }
                return this.defaultLikedItemsCate4;
            case 5:
                if (this.defaultLikedItemsCate5 == null) {
                    int index = 0;
                    this.defaultLikedItemsCate5 = new ArrayList<ShaderItem>();
                    this.defaultLikedItemsCate5.add(new ShaderItem("text_magiclens_reflection","filter_015_reflection.fs", "effect_reflection", index++));
                    this.defaultLikedItemsCate5.add(new ShaderItem("text_magiclens_negativefilm","filter_086_invert.fs", "effect_negative", index++));
                    this.defaultLikedItemsCate5.add(new ShaderItem("text_magiclens_thermal","filter_085_solorize.fs", "effect_thermal", index++));
                    this.defaultLikedItemsCate5.add(new ShaderItem("text_magiclens_nitewriterpen","filter_028_pencil2.fs", "effect_fluorescent", index++));
                    this.defaultLikedItemsCate5.add(new ShaderItem("text_magiclens_infrared","filter_016_infrared.fs", "effect_infrared", index++));
                    // The night vision entry is skipped on a QRD model or on the single listed
                    // model.
                    if (!nightVisionNotCompitable()) {
                        this.defaultLikedItemsCate5.add(new ShaderItem("text_magiclens_nightmode","filter_017_nightvision.fs", "effect_night_vision", index++));
                    }
                    this.defaultLikedItemsCate5.add(new ShaderItem("text_magiclens_mosaic","filter_006_mosaic.fs", "effect_mosaic", index++));
                    if(!dotNotCompitable()){
                        this.defaultLikedItemsCate5.add(new ShaderItem("text_magiclens_dot","filter_011_dot.fs", "effect_dot", index++));
                    }
                    if(!blur1NotCompitable()){
                        this.defaultLikedItemsCate5.add(new ShaderItem("text_magiclens_circleblur","filter_033_circleblur.fs", "effect_axis", index++));
                    }
                }
                return this.defaultLikedItemsCate5;
            case 6:
                if (this.defaultLikedItemsCate6 == null) {
                    int index = 0;
                    this.defaultLikedItemsCate6 = new ArrayList<ShaderItem>();
                    // The first three entries of category 6 are optional, so the thin entry's
                    // index ranges from 0 to 3 depending on the model.
                    if (!swirlNotCompitable()) {
                        this.defaultLikedItemsCate6.add(new ShaderItem("text_magiclens_swirl","filter_004_swirl.fs", "effect_swirl", index++));
                    }
                    if (!waterNotCompitable()) {
                        this.defaultLikedItemsCate6.add(new ShaderItem("text_magiclens_water","filter_005_water.fs", "effect_water", index++));
                    }
                    if (!fatNotCompitable()) {
                        this.defaultLikedItemsCate6.add(new ShaderItem("text_magiclens_fat","filter_003_fat.fs", "effect_fat", index++));
                    }
                    this.defaultLikedItemsCate6.add(new ShaderItem("text_magiclens_thin","filter_002_thin.fs", "effect_thin", index++));
                    this.defaultLikedItemsCate6.add(new ShaderItem("text_edit_symmetry_horizontal_left","filter_073_mirrorbottom2up.fs", "effect_h_symmetry", index++));
                    this.defaultLikedItemsCate6.add(new ShaderItem("text_edit_symmetry_vertical_up","filter_070_mirrorleft2right.fs", "effect_v_symmetry", index++));
                }
                return this.defaultLikedItemsCate6;
            case 7:
                if (this.defaultLikedItemsCate7 == null) {
                    int index = 0;
                    this.defaultLikedItemsCate7 = new ArrayList<ShaderItem>();
                    this.defaultLikedItemsCate7.add(new ShaderItem("text_magiclens_draw","filter_draw.fs", "effect_draw", index++));
                    this.defaultLikedItemsCate7.add(new ShaderItem("text_magiclens_crayon","filter_105_crayon.fs", "effect_crayon", index++));
                    this.defaultLikedItemsCate7.add(new ShaderItem("text_magiclens_sketch","filter_025_sketch.fs", "effect_sketch", index++));
                    // Only the fourth entry of category 7 depends on the model check.
                    if(!engravingNotCompitable()){
                        this.defaultLikedItemsCate7.add(new ShaderItem("text_magiclens_engraving","filter_108_engraving.fs", "effect_engraving", index++));
                    }
                }
                return this.defaultLikedItemsCate7;
        }
        return null;
    }

    /**
     * SparseArray.get returns null for a key that has no mapping.
     */
    public ArrayList<ShaderItem> getCateItems(int key) {
        return mArr.get(key);
    }

    /**
     * Null until initMangaList has been called with a non-null array.
     */
    public ArrayList<ShaderItem> getMangaShowItems() {
        return defaultMangaItems;
    }

    /**
     * Builds a new list on every call, with no caching. Entries use the three-argument
     * constructor, so each gets selectedIndex -1. The same model checks as the defaults drop fat,
     * circle blur, dot, engraving and night vision; with no exclusions the list has 21 entries.
     */
    private ArrayList<ShaderItem> getUnLikedItems() {
        ArrayList<ShaderItem> unLikedList = new ArrayList<MagiclensUIResource.ShaderItem>();
        if(!fatNotCompitable()){
            unLikedList.add(new ShaderItem("text_magiclens_fat","filter_003_fat.fs", "effect_fat"));
        }
        unLikedList.add(new ShaderItem("text_magiclens_thin","filter_002_thin.fs", "effect_thin"));
        if(!blur1NotCompitable()){
            unLikedList.add(new ShaderItem("text_magiclens_circleblur","filter_033_circleblur.fs", "effect_axis"));
        }
        unLikedList.add(new ShaderItem("text_edit_symmetry_horizontal_left","filter_073_mirrorbottom2up.fs", "effect_h_symmetry"));
        unLikedList.add(new ShaderItem("text_edit_symmetry_vertical_up","filter_070_mirrorleft2right.fs", "effect_v_symmetry"));
        if(!dotNotCompitable()){
            unLikedList.add(new ShaderItem("text_magiclens_dot","filter_011_dot.fs", "effect_dot"));
        }
        unLikedList.add(new ShaderItem("text_magiclens_instagram3","filter_043_instagram3.fs", "effect_reversal"));
        unLikedList.add(new ShaderItem("text_magiclens_instagram5","filter_045_instagram5.fs", "effect_america"));
        unLikedList.add(new ShaderItem("text_magiclens_instagram7","filter_047_instagram7.fs", "effect_france"));
        unLikedList.add(new ShaderItem("text_magiclens_instagram9","filter_048_instagram8.fs", "effect_desert"));
        unLikedList.add(new ShaderItem("text_magiclens_cooling","filter_082_blue.fs", "effect_cool"));
        unLikedList.add(new ShaderItem("text_magiclens_negativefilm","filter_086_invert.fs", "effect_negative"));
        unLikedList.add(new ShaderItem("text_magiclens_thermal","filter_085_solorize.fs", "effect_thermal"));
        unLikedList.add(new ShaderItem("text_magiclens_1839","filter_107_1839.fs", "effect_1839"));
        unLikedList.add(new ShaderItem("text_magiclens_sketch","filter_025_sketch.fs", "effect_sketch"));
        unLikedList.add(new ShaderItem("text_magiclens_nitewriterpen","filter_028_pencil2.fs", "effect_fluorescent"));
        if(!engravingNotCompitable()){
            unLikedList.add(new ShaderItem("text_magiclens_engraving","filter_108_engraving.fs", "effect_engraving"));
        }
        unLikedList.add(new ShaderItem("text_magiclens_infrared","filter_016_infrared.fs", "effect_infrared"));
        if(!nightVisionNotCompitable()){
            unLikedList.add(new ShaderItem("text_magiclens_nightmode","filter_017_nightvision.fs", "effect_night_vision"));
        }
        unLikedList.add(new ShaderItem("text_magiclens_colorful","filter_099_colorful.fs", "effect_colorful"));
        unLikedList.add(new ShaderItem("text_magiclens_mosaic","filter_006_mosaic.fs", "effect_mosaic"));
        return unLikedList;

    }

    /**
     * Built once. It copies category 0 and drops its last entry. It then appends either the
     * built-in extra entries, when no showed count is saved, or the saved showed slots. Duplicates
     * are skipped by equals, which compares only rStringName. With untouched defaults and no
     * exclusions, 8 - 1 = 7 entries are copied, one of the 21 extras repeats a copied label, and 7
     * + 20 = 27 entries result.
     */
    public void initMagiclensShowedList(SharedPreferences sp) {
        if (this.mShowedItemList == null) {
            this.mShowedItemList = new ArrayList<MagiclensUIResource.ShaderItem>();
            // getLikedList(0) is null unless initLikedList has run, and addAll then throws
            // NullPointerException.
            this.mShowedItemList.addAll(getLikedList(0));
            if (!this.mShowedItemList.isEmpty()) {
                // The last entry of category 0 is left out of the combined list.
                this.mShowedItemList.remove(this.mShowedItemList.size() - 1);
            }
            int unlikeItemNum = readSharedPreferencesShowedCount(sp);
            if (unlikeItemNum <= 0) {
                for (ShaderItem shader : getUnLikedItems()) {
                    // contains relies on ShaderItem.equals, so an entry whose label matches one
                    // already present is dropped even when its value or icon differs.
                    if(shader!=null&&!this.mShowedItemList.contains(shader)){
                        this.mShowedItemList.add(shader);
                    }
                }
            } else {
                for (int i=0; i < unlikeItemNum; i++) {
                    ShaderItem item = readSharedPreferencesShowedShaderi(sp, i);
                    // Saved slots that are missing or fail to parse come back null and are
                    // skipped, as are labels already in the list.
                    if (item != null && !this.mShowedItemList.contains(item)) {
                        this.mShowedItemList.add(item);
                    }
                }
            }
            // The total is saved only when none exists yet, so it keeps the size from the first
            // build and is not updated on later launches.
            int allItemNum = readSharedPreferencesMagiclensNumber(sp);
            if (allItemNum <= 0) {
                saveSharedPreferencesMagiclensNumber(sp, this.mShowedItemList.size());
            }
        }
    }

    /**
     * Returns the live list, not a copy, and it is null before initMagiclensShowedList has run.
     */
    public ArrayList<ShaderItem> getMagiclensShowedList() {
        return this.mShowedItemList;
    }

    public void onSwitchCamera(boolean bFrontCamera) {
    }

    private ArrayList<ShaderItem> getDeformType() {
        ArrayList<MagiclensUIResource.ShaderItem> arrayList = new ArrayList<MagiclensUIResource.ShaderItem>();
        return arrayList;
    }

    private ArrayList<ShaderItem> getLOMOType() {
        ArrayList<MagiclensUIResource.ShaderItem> arrayList = new ArrayList<MagiclensUIResource.ShaderItem>();
        return arrayList;
    }

    private ArrayList<ShaderItem> getColorType() {
        ArrayList<MagiclensUIResource.ShaderItem> arrayList = new ArrayList<MagiclensUIResource.ShaderItem>();
        return arrayList;
    }

    private ArrayList<ShaderItem> getLineType() {
        ArrayList<MagiclensUIResource.ShaderItem> arrayList = new ArrayList<MagiclensUIResource.ShaderItem>();
        return arrayList;
    }

    private ArrayList<ShaderItem> getFunType() {
        ArrayList<MagiclensUIResource.ShaderItem> arrayList = new ArrayList<MagiclensUIResource.ShaderItem>();
        return arrayList;
    }

    /**
     * True when Models.getModel() equals one of the listed strings; the check is an exact,
     * case-sensitive match against a list built fresh on each call.
     */
    private boolean waterNotCompitable() {
        return Arrays.asList(new String[]{
                "M030", "M031", "M032",
                "MEIZU_MX", "MX",
                "ISW11M",
                "ISW13F", "SGH_I777", "SPHS_on_Hsdroid",
                "GT_I9100", "GT_I9220", "GT_I9103", "GT_I9300",
                "Lenovo_K860i", "M040", "sp7710ga", "Lenovo_A288t", "Lenovo_A390t",
                "HTC_One_X", "CTB_702AK"
        }).contains(Models.getModel());
    }

    /**
     * Same exact-match test, for the dot effect; its list is longer than the water one and adds
     * several more model strings.
     */
    private boolean dotNotCompitable() {
        return Arrays.asList(new String[]{
                "M030", "M031", "M032",
                "MEIZU_MX", "MX",
                "ISW11M",
                "ISW13F", "SGH_I777", "SPHS_on_Hsdroid",
                "GT_I9100", "GT_I9220", "GT_I9103", "GT_I9300",
                "Lenovo_K860i", "M040", "Lenovo_A288t", "sp7710ga", "Lenovo_A390t",
                "IS11CA",
                "7260",
                "K3", "YUYI_D902", "CTB_702AK", "HM_NOTE_1TD"
        }).contains(Models.getModel());
    }

    /**
     * Exact-match test for the swirl effect, which is the first optional entry of category 6.
     */
    private boolean swirlNotCompitable() {
        return Arrays.asList(new String[]{
                "L_01E",
                "Lenovo_K860i", "M040",
                "GT_I9300", "MI_2",
                "N_03E"
        }).contains(Models.getModel());
    }

    /**
     * True for any model that Models.isInhon() reports, or for an exact match with one of the
     * listed strings; this gates the circle blur entry in both category 5 and the extra list.
     */
    private boolean blur1NotCompitable() {
        return Models.isInhon()
                || Arrays.asList(new String[]{
                "SPHS_on_Hsdroid",
                "Inhon_MA86", "P_04D",
                "GT_I9000"
        }).contains(Models.getModel());
    }

    private boolean blur2NotCompitable() {
        return Models.isInhon()
                || Arrays.asList(new String[]{
                "SPHS_on_Hsdroid",
                "Inhon_MA86"
        }).contains(Models.getModel());
    }

    /**
     * Exact-match test that gates the fat entry in category 6 and in the extra list.
     */
    private boolean fatNotCompitable() {
        return Arrays.asList(new String[]{
                "GT_I9300",
                "Lenovo_K860i", "M040",
                "HTL21",
                "GT_I9500",
                "M031"
        }).contains(Models.getModel());
    }

    /**
     * A match here empties the entire category 3 default list.
     */
    private boolean reflectionNotCompitable() {
        return Arrays.asList(new String[]{
                "U9500"
        }).contains(Models.getModel());
    }

    private boolean peep2NotCompitable() {
        return Arrays.asList(new String[]{
                "SPHS_on_Hsdroid",
                "ISW13F",
        }).contains(Models.getModel());
    }

    /**
     * True for a QRD model or for one exact model string; this gates the night vision entry in
     * category 5 and in the extra list.
     */
    private boolean nightVisionNotCompitable(){
        return Models.isQrd()||"LG_P970".equals(Models.getModel());
    }

    /**
     * Exact-match test that gates the engraving entry in category 7 and in the extra list.
     */
    private boolean engravingNotCompitable() {
        return Arrays.asList(new String[]{
                "HUAWEI_U8860",
                "HOSIN_V908"
        }).contains(Models.getModel());
    }

    /**
     * Effect entry with four public mutable fields: a name, a value, an icon name and an index.
     * Equality compares the name only, and the entry serializes to and from a four-key JSON
     * object.
     */
    public static class ShaderItem {
        /**
         * Three-argument form; selectedIndex becomes -1, which marks entries that did not come
         * from a numbered default list.
         */
        public ShaderItem(String stringName, String value, String icon) {
            this(stringName, value, icon, -1);
        }
        public ShaderItem(String stringName, String value, String icon, int index) {
            rStringName = stringName;
            mStringValue = value;
            rIconName = icon;
            selectedIndex = index;
        }

        /**
         * Two-argument form; the icon is the empty string rather than null, so toJson still writes
         * the rIconName key.
         */
        public ShaderItem(String stringName, String value) {
            this(stringName, value, "");
        }

        /**
         * First constructor argument and the only field that equals compares.
         */
        public String rStringName;
        /**
         * Second constructor argument; the default lists fill it with a shader file name.
         */
        public String mStringValue;
        public String rIconName;
        /**
         * Position the entry was given in its default list, 0 for manga entries, or -1 from the
         * shorter constructors.
         */
        public int selectedIndex;

        /**
         * Two items are equal when this item's rStringName is non-null and equals the other's; the
         * value, icon and index play no part, and a null argument or a null name on this side
         * gives false.
         */
        @Override
        public boolean equals(Object obj) {
            boolean equal = false;
            if (obj != null && rStringName != null) {
                ShaderItem object = (ShaderItem) obj;
                equal = rStringName.equals(object.rStringName);
            }
            return equal;
        }

        /**
         * Builds a one-line text of all four fields, such as "[ rStringName=a , mStringValue=b ,
         * rIconName=c , selectedIndex=0 ]".
         */
        public String print() {
            StringBuffer buf = new StringBuffer();
            buf.append("[ ");
            buf.append("rStringName=");
            buf.append(rStringName);
            buf.append(" , mStringValue=");
            buf.append(mStringValue);
            buf.append(" , rIconName=");
            buf.append(rIconName);
            buf.append(" , selectedIndex=");
            buf.append(selectedIndex);
            buf.append(" ]");
            return buf.toString();
        }

        @Override
        public String toString() {
            return print();
        }

        /**
         * Writes the four fields under the same keys that jsonToShaderItem reads. A null string
         * field makes JSONObject.put drop that key, so reading it back throws, and the stored slot
         * is later skipped as null.
         */
        public String toJson() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("rStringName", rStringName);
            jobj.put("mStringValue", mStringValue);
            jobj.put("rIconName", rIconName);
            jobj.put("selectedIndex", selectedIndex);
            return jobj.toString();
        }
    }

    /**
     * Every one of the four keys must be present with a usable value; a missing key makes
     * getString or getInt throw JSONException, which the slot readers turn into a null item.
     */
    public static ShaderItem jsonToShaderItem(String jsonStr) throws JSONException {
        JSONObject jobj = new JSONObject(jsonStr);
        String rStringName = jobj.getString("rStringName");
        String mStringValue = jobj.getString("mStringValue");
        String rIconName = jobj.getString("rIconName");
        int selectedIndex = jobj.getInt("selectedIndex");
        return new ShaderItem(rStringName, mStringValue, rIconName, selectedIndex);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean saveSharedPreferences(SharedPreferences sp, String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Returns null when the key has never been written.
     */
    public static String readSharedPreferences(SharedPreferences sp, String key) {
        return sp.getString(key, null);
    }

    /**
     * Returns null both when the key is absent and when its JSON cannot be parsed; the parse
     * exception is printed and not rethrown.
     */
    private static ShaderItem readShaderItem(SharedPreferences sp, String key) {
        ShaderItem item = null;
        String value = readSharedPreferences(sp, key);
        if (value != null) {
            try {
                item = jsonToShaderItem(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Returns false without writing when serialization fails; a null item also ends here, because
     * the NullPointerException from toJson is caught and leaves value null.
     */
    private static boolean saveShaderItem(SharedPreferences sp, String key, ShaderItem item) {
        String value = null;
        try {
            value = item.toJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value == null) {
            return false;
        }
        return saveSharedPreferences(sp, key, value);
    }

    /**
     * Any exception while editing or committing is printed and reported as false.
     */
    public static boolean saveSharedPreferencesMagiclensNumber(SharedPreferences sp, int number) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(MAGICLENS_NUMBER, number);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A result of 0 stands both for never saved and for a saved zero, and initMagiclensShowedList
     * treats both as unsaved.
     */
    public int readSharedPreferencesMagiclensNumber(SharedPreferences sp) {
        return sp.getInt(MAGICLENS_NUMBER, 0);
    }

    /**
     * The key is passed in, so one method serves every category count key and the filter count
     * key.
     */
    public int readSharedPreferencesLikedCount(SharedPreferences sp, String LIKED_COUNT) {
        return sp.getInt(LIKED_COUNT, 0);
    }

    /**
     * Count writer shared by all categories; the caller chooses the key, and any exception becomes
     * false.
     */
    public static boolean saveSharedPreferencesLikedCount(SharedPreferences sp, int likednumber, String LIKED_COUNT) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(LIKED_COUNT, likednumber);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The key is the prefix followed by the decimal index, so LIKED_CATE2 with index 4 reads the
     * slot named by that prefix plus "4".
     */
    public static ShaderItem readSharedPreferencesLikedShaderi(SharedPreferences sp, int index, String LIKED_CATE) {
        String likedKey = LIKED_CATE + index;
        return readShaderItem(sp, likedKey);
    }

    /**
     * Writes one slot using the same key rule as the reader, so an item saved at index i is read
     * back from index i.
     */
    public static boolean saveSharedPreferencesLikedShaderi(SharedPreferences sp, int index, ShaderItem item, String LIKED_CATE) {
        String likedKey = LIKED_CATE + index;
        return saveShaderItem(sp, likedKey, item);
    }

    /**
     * Removes a category 0 slot only and leaves the count unchanged; later loads find the slot
     * missing and skip it.
     */
    public static boolean removeSharedPreferencesLikedShaderi(SharedPreferences sp, int index) {
        String likedKey = LIKED_CATE0 + index;
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(likedKey);
        return editor.commit();
    }

    /**
     * Writes every pair in one editor with a single commit, pairing indexes[i] with items[i]. An
     * exception, such as items being shorter than indexes or a null item, is caught before commit
     * is reached, so nothing is written and the result is false. The count key is not touched.
     */
    public static boolean saveSharedPreferencesLikedShaderv(SharedPreferences sp, int[] indexes, ShaderItem[] items) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            for (int i=0; i < indexes.length; i++) {
                String key = LIKED_CATE0 + indexes[i];
                String value = items[i].toJson();
                editor.putString(key, value);
            }
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Zero means no showed count is stored, which makes initMagiclensShowedList fall back to the
     * built-in extra entries.
     */
    public int readSharedPreferencesShowedCount(SharedPreferences sp) {
        return sp.getInt(SHOWED_COUNT, 0);
    }

    /**
     * Saves the number of showed slots that initMagiclensShowedList will read back; exceptions
     * become false.
     */
    public static boolean saveSharedPreferencesShowedCount(SharedPreferences sp, int count) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(SHOWED_COUNT, count);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads slot SHOWED plus index and returns null when the slot is missing or does not parse.
     */
    public static ShaderItem readSharedPreferencesShowedShaderi(SharedPreferences sp, int index) {
        String key = SHOWED + index;
        return readShaderItem(sp, key);
    }

    /**
     * Writes one showed slot under the same key rule as the reader.
     */
    public static boolean saveSharedPreferencesShowedShaderi(SharedPreferences sp, int index, ShaderItem item) {
        String key = SHOWED + index;
        return saveShaderItem(sp, key, item);
    }

    /**
     * Removes one showed slot without changing SHOWED_COUNT, so a later load skips that index.
     */
    public static boolean removeSharedPreferencesShowedShaderi(SharedPreferences sp, int index) {
        String key = SHOWED + index;
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Batch form for the showed slots, built like the category 0 batch writer: a single commit, or
     * no write at all when any pair fails before the commit.
     */
    public static boolean saveSharedPreferencesShowedShaderv(SharedPreferences sp, int[] indexes, ShaderItem[] items) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            for (int i=0; i < indexes.length; i++) {
                String key = SHOWED + indexes[i];
                String value = items[i].toJson();
                editor.putString(key, value);
            }
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
