/*
 * Drives GlFilterView through the MagiclensGlRenderData singleton and checks that each effect is
 * drawn with the full text of its .fs asset as the fragment shader. Effect names are gathered from
 * the asset folder, from FilterResInfo's public String fields and from the menu lists. The order
 * matters: app context, observer registration, preview size and data come first; then, for each
 * effect, the effect type is set and the main looper is idled before the GL state is read.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Looper;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterResInfo;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensUIResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GlFilterViewTest {

    /** Every effect the menus, FilterResInfo and the assets name is drawn with its .fs asset, whole. */
    @Test
    public void eachEffectIsDrawnWithItsShaderAssetWhole() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = context;
        GlFilterView view = new GlFilterView(context, null);
        MagiclensGlRenderData data = MagiclensGlRenderData.getInstance();
        // The data holder is a singleton, so observers left by earlier tests are cleared before
        // the view is added.
        data.clearObserver();
        data.addObserver(view);
        data.setPreviewSize(Shadow.newInstanceOf(Camera.class).new Size(8, 6));
        // 8 * 6 * 3 / 2 = 72 bytes, one and a half bytes for each pixel of the 8x6 preview.
        data.setPreviewData(new byte[8 * 6 * 3 / 2], 12);

        for (String effect : effectNames(context)) {
            data.setEffectType(effect);
            // Idling runs the view's queued work, so the new program is current before it is
            // queried.
            shadowOf(Looper.getMainLooper()).idle();
            String asset = readAsset(context, effect);
            // The effect name is the failure message, so a failure says which effect was wrong.
            assertEquals(effect, asset, fragmentShaderInUse());
            // (?s) lets .* span newlines, so gl_FragColor may be assigned on any line of the
            // asset.
            assertTrue(effect, asset.contains("void main()") && asset.matches("(?s).*gl_FragColor\\s*=.*"));
        }
    }

    /**
     * A TreeSet removes duplicates and sorts the names, so an effect named by several sources is
     * tested once, in a stable order; filter_001.fs is added even if the asset list lacks it.
     */
    private static Set<String> effectNames(Context context) throws Exception {
        Set<String> names = new TreeSet<String>();
        names.add("filter_001.fs");
        for (String file : context.getAssets().list("")) {
            if (file.endsWith(".fs")) {
                names.add(file);
            }
        }
        // getFields returns public fields only; field.get(null) reads static values and would
        // throw on a public instance String field.
        for (Field field : FilterResInfo.class.getFields()) {
            if (field.getType() == String.class) {
                names.add((String) field.get(null));
            }
        }
        // The three init calls fill the menu lists from the MagiclensMenu preferences before they
        // are read.
        SharedPreferences sp = context.getSharedPreferences("MagiclensMenu", Context.MODE_PRIVATE);
        MagiclensUIResource ui = MagiclensUIResource.getInstance();
        ui.initLikedList(sp);
        ui.initFilterLikedList(sp);
        ui.initMagiclensShowedList(sp);
        // Categories -1 through 7, nine in all.
        for (int category = -1; category < 8; category++) {
            for (MagiclensUIResource.ShaderItem item : ui.getLikedList(category)) {
                names.add(item.mStringValue);
            }
        }
        for (MagiclensUIResource.ShaderItem item : ui.getMagiclensShowedList()) {
            names.add(item.mStringValue);
        }
        return names;
    }

    private static String readAsset(Context context, String name) throws Exception {
        InputStream in = context.getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The fragment source of the program in use, as GL holds it. */
    private static String fragmentShaderInUse() {
        // Reads the current program, asks for up to two attached shaders and returns the source of
        // the first fragment shader; it returns null when none is attached, which makes the
        // assertEquals above fail.
        int[] program = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, program, 0);
        int[] count = new int[1];
        int[] shaders = new int[2];
        GLES20.glGetAttachedShaders(program[0], 2, count, 0, shaders, 0);
        for (int i = 0; i < count[0]; i++) {
            int[] type = new int[1];
            GLES20.glGetShaderiv(shaders[i], GLES20.GL_SHADER_TYPE, type, 0);
            if (type[0] == GLES20.GL_FRAGMENT_SHADER) {
                return GLES20.glGetShaderSource(shaders[i]);
            }
        }
        return null;
    }
}
