precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uCenter;
uniform float uRadius;
uniform vec2 uImageSize;

void main() {
    vec2 cell = 16.0 / max(uImageSize, vec2(1.0));
    vec2 uv = length(vTexCoord - uCenter) < uRadius ? (floor(vTexCoord / cell) + 0.5) * cell : vTexCoord;
    gl_FragColor = texture2D(sTexture, uv);
}
