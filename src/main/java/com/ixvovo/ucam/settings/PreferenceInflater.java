package com.ixvovo.ucam.settings;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the tree of camera preferences from a preference XML. Each element names its class:
 * PreferenceGroup, ListPreference or IconListPreference; a group holds the elements inside it.
 */
public class PreferenceInflater {

    private final Context mContext;

    public PreferenceInflater(Context context) {
        mContext = context;
    }

    /** The root group of the XML resource xmlId. */
    public PreferenceGroup inflate(int xmlId) {
        XmlResourceParser parser = mContext.getResources().getXml(xmlId);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        ArrayList<CameraPreference> open = new ArrayList<CameraPreference>();
        CameraPreference root = null;
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    CameraPreference pref = create(parser.getName(), attrs);
                    if (open.isEmpty()) {
                        root = pref;
                    } else {
                        ((PreferenceGroup) open.get(open.size() - 1)).addChild(pref);
                    }
                    open.add(pref);
                } else if (type == XmlPullParser.END_TAG) {
                    open.remove(open.size() - 1);
                }
            }
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("bad preference xml " + xmlId, e);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read preference xml " + xmlId, e);
        } finally {
            parser.close();
        }
        return (PreferenceGroup) root;
    }

    private CameraPreference create(String name, AttributeSet attrs) {
        if ("PreferenceGroup".equals(name)) {
            return new PreferenceGroup(mContext, attrs);
        } else if ("ListPreference".equals(name)) {
            return new ListPreference(mContext, attrs);
        } else if ("IconListPreference".equals(name)) {
            return new IconListPreference(mContext, attrs);
        }
        throw new IllegalArgumentException("unknown preference element: " + name);
    }
}
