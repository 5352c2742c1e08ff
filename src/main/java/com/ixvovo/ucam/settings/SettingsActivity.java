package com.ixvovo.ucam.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.settings.CheckVersion;
import com.ixvovo.ucam.launcher.settings.UpdatePrompt;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.Utils;

import java.util.ArrayList;

/**
 * The advanced settings screen. It lists, in the order of the screen XML it is sent
 * ("extra_pref_xml"), the settings that the module's preference group ("extra_preference_group",
 * a token of UCamApplication.mPreferenceGroup) holds: the module has already left out what its
 * camera does not support. A row opens the choices; a choice is stored through the preference,
 * so it lands in the ComboPreferences the module reads.
 */
public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "SettingsActivity";

    private final ArrayList<ListPreference> mPreferences = new ArrayList<ListPreference>();
    private ArrayAdapter<ListPreference> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UCamApplication app = (UCamApplication) getApplication();
        PreferenceGroup group = app.mPreferenceGroup.get(
                getIntent().getLongExtra("extra_preference_group", 0));
        if (group == null) {
            LogUtils.error(TAG, "the module's preferences are gone");
            finish();
            return;
        }
        int screenXml = getIntent().getIntExtra("extra_pref_xml", R.xml.camera_preferences_screen);
        collect(new PreferenceInflater(this).inflate(screenXml), group);

        setTitle(R.string.text_settings_title);
        mAdapter = new ArrayAdapter<ListPreference>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, mPreferences) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ListPreference pref = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(pref.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(pref.getEntry());
                return view;
            }
        };
        ListView list = new ListView(this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // The last entry shows the version and checks for a newer one.
        TextView update = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, list, false);
        update.setText(getString(R.string.setting_net_version, Utils.getPackageVersion(this)));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckVersion().toUpdateManually(SettingsActivity.this, new UpdatePrompt(SettingsActivity.this));
            }
        });
        list.addFooterView(update, null, false);
        setContentView(list);
    }

    /** Adds, in screen order, the module's preference for each key of the screen. */
    private void collect(PreferenceGroup screen, PreferenceGroup group) {
        for (int i = 0; i < screen.size(); i++) {
            CameraPreference item = screen.get(i);
            if (item instanceof PreferenceGroup) {
                collect((PreferenceGroup) item, group);
            } else {
                ListPreference pref = group.findPreference(((ListPreference) item).getKey());
                if (pref != null) {
                    mPreferences.add(pref);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListPreference pref = mPreferences.get(position);
        new AlertDialog.Builder(this)
                .setTitle(pref.getTitle())
                .setSingleChoiceItems(pref.getEntries(), pref.getValueIndex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pref.setValueIndex(which);
                                mAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                .show();
    }
}
