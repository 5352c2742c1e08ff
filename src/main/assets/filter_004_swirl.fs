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
        float a = 3.0 * (1.0 - k) * (1.0 - k);
        uv = uCenter + mat2(cos(a), sin(a), -sin(a), cos(a)) * d;
    }
    gl_FragColor = texture2D(sTexture, uv);
}
