/*
 * Holds the shared render state for the filter view (preview size, camera id, current filter,
 * latest frame bytes and bits per pixel) in one lazily created instance. It tells every registered
 * observer which kind of value changed, and the observer then reads the new value through the
 * getters. The size, camera id and filter setters notify only on a real change, while frame data,
 * capture and memory release notify on every call. clearObserver both drops the observers and
 * restores the defaults.
 */
package com.ixvovo.ucam.modules.magiclens;

import android.hardware.Camera;

import java.util.ArrayList;

public class MagiclensGlRenderData implements MagiclensInterface{
    /**
     * Created on the first getInstance call and reused by every caller afterwards.
     */
    private static MagiclensGlRenderData mInstance = null;
    private int mModuleId;
    private Camera.Size mPreviewSize = null;
    private int mCameraId = 0;
    private String mCurrentFilter = "filter_002_thin.fs";
    private int mBitPerPixels = 0;
    private byte[] mPreviewData = null;
    /**
     * Observers kept in registration order; addObserver ignores one that is already present.
     */
    private ArrayList<ObserverInterface> mObserver = new ArrayList<ObserverInterface>();
    
    private MagiclensGlRenderData() {
    }
    
    public void addObserver(ObserverInterface ob) {
        if(!mObserver.contains(ob)) {
            mObserver.add(ob);
        }
    }

    public void deleteObserver(ObserverInterface ob) {
        mObserver.remove(ob);
    }
    
    public void clearObserver() {
    	mObserver.clear();
    	reinitParam();
    }
    
    private void reinitParam() {
    	 mPreviewSize = null;
    	 mCameraId = 0;
    	 // These defaults match the field initializers; mModuleId is not reset here.
    	 mCurrentFilter = "filter_002_thin.fs";
    	 mBitPerPixels = 0;
    	 mPreviewData = null;
    }
    
    public static MagiclensGlRenderData getInstance(){
        if(mInstance == null){
            mInstance = new MagiclensGlRenderData();
        }
        return mInstance;
    }
    
    public void setModuleId(int moduleId) {
        this.mModuleId = moduleId;
    }
    
    public Camera.Size getPreviewSize(){
        return mPreviewSize;
    }
    
    public int getCameraId(){
        return mCameraId;
    }
    
    public String getCurrentEffectType() {
        return mCurrentFilter;
    }
    
    public byte[] getPreviewData() {
        return mPreviewData;
    }
    
    public int getBitPerPixels() {
        return mBitPerPixels;
    }
    
    @Override
    public boolean setEffectType(String type) {
        // The comparison ignores case, so setting "A.fs" after "a.fs" neither stores nor notifies,
        // and a null type is never stored. Returns false in every case.
        if(mCurrentFilter==null || !mCurrentFilter.equalsIgnoreCase(type)) {
            if(type!=null) {
                mCurrentFilter = type;
                notifyChange(ObserverInterface.ChangeType.CHANGE_FILTER_TYPE);
            }
        }
        return false;
    }
    
    @Override
    public void setPreviewSize(Camera.Size previewSize){
        // Compares dimensions rather than identity, so a new Size with the same width and height
        // keeps the old object and sends no notification.
        if(mPreviewSize == null || mPreviewSize.width!=previewSize.width || mPreviewSize.height!=previewSize.height){
            mPreviewSize = previewSize;
            notifyChange(ObserverInterface.ChangeType.CHANGE_PREVIEW_SIZE);
        }
    }
    
    @Override
    public void setPreviewData(byte[] data, int bitPerPixels) {
        // Stores the array reference and notifies on every frame, even when the data is unchanged.
        mPreviewData = data;
        mBitPerPixels = bitPerPixels;
        notifyChange(ObserverInterface.ChangeType.CHANGE_PREVIEW_DATA);
    }
    
    @Override
    public void setVisibility(int visibility) {
    }
 
    @Override
    public void capture(Magiclens.CaptureMode mode) {
        notifyChange(ObserverInterface.ChangeType.CHANGE_CAPTURE,mode);
    }

    @Override
    public void releaseMemory() {
        notifyChange(ObserverInterface.ChangeType.CHANGE_RELEASE_MEMORY);
    }
    
    @Override
    public void setCameraId(int cameraId) {
        if(mCameraId != cameraId) {
            mCameraId = cameraId;
            notifyChange(ObserverInterface.ChangeType.CHANGE_CAMERA_ID);
        }
    }
    
    /**
     * Changes sent through this overload carry a null capture mode to each observer.
     */
    public void notifyChange(ObserverInterface.ChangeType change) {
        for (int i = 0; i< mObserver.size();i++) {
        	mObserver.get(i).notifyChange(change,null);
        }
    }
    
    public void notifyChange(ObserverInterface.ChangeType change,Magiclens.CaptureMode mode) {
        for (int i = 0; i< mObserver.size();i++) {
        	mObserver.get(i).notifyChange(change,mode);
        }
    }
}
