precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uCenter;
uniform float uRadius;

void main() {
    vec2 d = vTexCoord - uCenter;
    float k = length(d) / max(uRadius, 0.0001);
    vec2 uv = vTexCoord;
    if (k < 1.0) {
        uv = vTexCoord + normalize(d + 0.0001) * sin(k * 40.0) * 0.01 * (1.0 - k);
    }
    gl_FragColor = texture2D(sTexture, uv);
}
