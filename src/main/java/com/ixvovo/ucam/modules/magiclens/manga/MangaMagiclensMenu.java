/*
 * Shows manga photo frames as a scrollable grid in the magic lens menu, built from a frame list
 * passed in by the caller. The constructor and updateMagiclensGridview rebuild the shared UI
 * resource's manga list, size the grid and reselect the current frame. Taps go through the inner
 * listener, which either opens the download resource center or records the chosen frame name and
 * notifies the callback. changeMenuSelectedItem turns that stored name back into a grid index
 * before the base class highlights it.
 */
package com.ixvovo.ucam.modules.magiclens.manga;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenu;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenuCategoryAdapter;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensUIResource;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixvovo.ucomm.stat.StatApi;

import java.util.ArrayList;

public class MangaMagiclensMenu extends MagiclensMenu {

    private final String TAG = "MangaMagiclensMenu";
    /**
     * Name of the selected frame, set only by a tap; the selected position is always looked up
     * from it rather than kept as an index.
     */
    private String mCurrentMangaName;

    public MangaMagiclensMenu(Context context, ViewGroup magicBox, String[] frames) {
        super(context, magicBox, frames, -1);
        // Module -1 gets no list from the base: the frames make it, and taps go to the manga
        // listener. 5 only seeds the screen count, as in init.
        mUIResource.initMangaList(frames);
        perScrnNumber = 5;
        setOnItemClick();
        updateCategorys();
    }

    @Override
    public void updateMagiclensGridview(String[] frames) {
        mUIResource.initMangaList(frames);
        // typeChanged names the selected frame from mFrames, so it follows the new list.
        mFrames = frames;
        // The grid is resized to the new item count before the adapter gets the new items.
        setDisplayItemCountsInWindow(mCateGridView, mUIResource.getMangaShowItems().size(), perScrnNumber);
        mCategoryAdapter.updateItems(mUIResource.getMangaShowItems());
        // Positions may shift when the list changes, so the selection is found again by name, then
        // scrolled into view.
        changeMenuSelectedItem();
        com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, UiUtils.effectItemWidth(),
                                                                mCurrentMagicCategory);
    }

    protected void initCategoryAdapter() {
        // When the manga list is empty, no adapter is built here and the category is still reset
        // to 0.
        mCurrentMagicCategory = 0;
        if (mUIResource.getMangaShowItems().size()>0) {
            mCategoryAdapter = new MagiclensMenuCategoryAdapter(mContext, mUIResource.getMangaShowItems());
            mCateGridView.setAdapter(mCategoryAdapter);
            changeMenuSelectedItem();
            com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, UiUtils.effectItemWidth(),
                                                                mCurrentMagicCategory);
        }
    }

    protected void setOnItemClick() {
        mCateGridView.setOnItemClickListener(new MagicLensMangaCategoryOnItemClickListener());
    }

    protected void updateCategorys(){
        ArrayList<MagiclensUIResource.ShaderItem> likedList = mUIResource.getMangaShowItems();
        // The per-screen count is worked out from the item count before the grid width is set from
        // it.
        cumputeScrnNumber(likedList.size());
        setDisplayItemCountsInWindow(mCateGridView, likedList.size(), perScrnNumber);
        // With no items, mCategoryAdapter keeps whatever it held before.
        if (mUIResource.getMangaShowItems().size()>0) {
            mCategoryAdapter = new MagiclensMenuCategoryAdapter(mContext, mUIResource.getMangaShowItems());
            mCateGridView.setAdapter(mCategoryAdapter);
            changeMenuSelectedItem();
            com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, UiUtils.effectItemWidth(),
                    mCurrentMagicCategory);
        }
    }

    class MagicLensMangaCategoryOnItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the position is same as the current position; do nothing directly
            if (mCurrentMagicCategory == position) {
                return;
            } else if (position == 0 && DownloadCenter.RESOURCE_DOWNLOAD_ON){
                ((CameraActivity)mContext).hideArcTopSettings(false);
                DownloadCenter.openResourceCenter(mContext, "mangaframe");
            } else {
                mCurrentMagicCategory = position;
                // Stored so changeMenuSelectedItem can find this frame again after the list is
                // rebuilt.
                mCurrentMangaName = mCategoryAdapter.getItemName(position);
                changeMenuSelectedItem();

                if (mCallBack != null) {
                    mCallBack.categoryChange(position, mCurrentMagicCategoryIndex);
                }
            }
        }

    }

    /**
     * Reports a frame switch to the callback and records a stat event named after the frame at the
     * new index.
     */
    protected void typeChanged(int index, int category) {
        if (mCallBack != null) {
            MagiclensUIResource.ShaderItem item = null;
            // With a callback set, an index outside the manga list returns early, so neither the
            // type nor the stat is updated.
            if (index >= 0 && index < mUIResource.getMangaShowItems().size()) {
                item = mUIResource.getMangaShowItems().get(index);
            }
            if(item == null) return;
            // The old type is passed before it is overwritten, so switching from 1 to 3 calls
            // typeChange(3, 1, value of item 3).
            mCallBack.typeChange(index, mCurrentMagicType, item.mStringValue);
        }
        mCurrentMagicType = index;
        StatApi.onEvent(mContext, "RES_MANGA_PHOTOFRAME",
                StatApi.getResourceName(mFrames[mCurrentMagicType]));
    }

    public void setVisibility(int visiblity) {
        mLinearLayout.setVisibility(visiblity);
        // Hiding skips the reselect and scroll; they run only when the menu is shown again.
        if (visiblity == View.VISIBLE) {
            changeMenuSelectedItem();
            com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, UiUtils.effectItemWidth(),
                    mCurrentMagicCategory);
        }
    }

    protected void changeMenuSelectedItem() {
        // Overrides the category index from the stored name so the base class highlights the right
        // item.
        mCurrentMagicCategory = mCategoryAdapter.getIndexByName(mCurrentMangaName);
        super.changeMenuSelectedItem();
    }
}
