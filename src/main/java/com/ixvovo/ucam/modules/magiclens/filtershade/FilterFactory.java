/*
 * Maps a filter type name to the shader class that renders it, passing the vertex and fragment
 * shader sources, the type and the filter id to the chosen constructor. The checks run top to
 * bottom and the first match wins, so a name listed in two branches would always take the earlier
 * one.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

public class FilterFactory {
    public FilterShader getFilterShader(String vs, String fs, String type, String filterid) {
        // Each named check ignores case, so "Earth" and "EARTH" both give an EarthFilter.
        if ("earth".compareToIgnoreCase(type) == 0) {
            return new EarthFilter(vs, fs, type, filterid);
        } else if ("water".compareToIgnoreCase(type) == 0) {
            return new WaterFilter(vs, fs, type, filterid);
        } else if ("thin".compareToIgnoreCase(type) == 0) {
            return new ThinFilter(vs, fs, type, filterid);
        } else if ("fat".compareToIgnoreCase(type) == 0) {
            return new FatFilter(vs, fs, type, filterid);
        } else if ("swirl".compareToIgnoreCase(type) == 0) {
            return new SwirlFilter(vs, fs, type, filterid);
        } else if ("wave".compareToIgnoreCase(type) == 0) {
            return new WaveFilter(vs, fs, type, filterid);
        } else if ("kaleidoscope".compareToIgnoreCase(type) == 0) {
            return new KaleidoscopeFilter(vs, fs, type, filterid);
        } else if ("singlecolor".compareToIgnoreCase(type) == 0) {
            return new SingleColorFilter(vs, fs, type, filterid);
        } else if ("edgemovever".compareToIgnoreCase(type) == 0) {
            return new EdgemoveverFilter(vs, fs, type, filterid);
        } else if ("edgemovehor".compareToIgnoreCase(type) == 0) {
            return new EdgemovehorFilter(vs, fs, type, filterid);
        } else if((null != type) && type.startsWith("instagram")) {
            return new InstagramFilter(vs, fs, type, filterid);
        } else if ("circleblur".compareToIgnoreCase(type) == 0) {
            return new CircleBlurFilter(vs, fs, type, filterid);
        } else if ("rectblur".compareToIgnoreCase(type) == 0) {
            return new RectBlurFilter(vs, fs, type, filterid);    
        } else if ("nightvision".compareToIgnoreCase(type) == 0) {
            return new NightVisionFilter(vs, fs, type, filterid);
        }else if ("dream".compareToIgnoreCase(type) == 0 || "mosaic".compareToIgnoreCase(type) == 0) {
            return new ImageSizeFilter(vs,fs,type,filterid);
        }else if ("bloom".compareToIgnoreCase(type) == 0 || "bright".compareToIgnoreCase(type) == 0
                  || "floweriness".compareToIgnoreCase(type) == 0 || "fly".compareToIgnoreCase(type) == 0
                  || "lotus".compareToIgnoreCase(type) == 0 || "bless".compareToIgnoreCase(type) == 0
                  || "sparkling".compareToIgnoreCase(type) == 0 || "hope".compareToIgnoreCase(type) == 0
                  || "happy".compareToIgnoreCase(type) == 0 || "colorful".compareToIgnoreCase(type) == 0
                  || "cute".compareToIgnoreCase(type) == 0 || "blue".compareToIgnoreCase(type) == 0
                  ||  "colorpencil".compareToIgnoreCase(type) == 0
                  ||  "graysketch".compareToIgnoreCase(type) == 0
                  ||  "partialedge".compareToIgnoreCase(type) == 0
                  ||  "mirrorleft2right".compareToIgnoreCase(type) == 0
                  ||  "mirrorright2left".compareToIgnoreCase(type) == 0
                  ||  "mirrorup2bottom".compareToIgnoreCase(type) == 0
                  ||  "mirrorbottom2up".compareToIgnoreCase(type) == 0
                  ||  "reflection".compareToIgnoreCase(type) == 0
                ) {
            return new FrontCameraImageFilter(vs,fs,type,filterid);
        }else if ("manga".compareToIgnoreCase(type) == 0) {
            return new MangaFilter(vs,fs,type,filterid);
        }
           
        // Any name not matched above gets a plain FilterShader built from the sources and filter
        // id only, so the type is not passed on.
        return new FilterShader(vs, fs, filterid);
    }
}
