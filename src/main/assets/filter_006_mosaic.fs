precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uImageSize;

void main() {
    vec2 cell = 16.0 / max(uImageSize, vec2(1.0));
    gl_FragColor = texture2D(sTexture, (floor(vTexCoord / cell) + 0.5) * cell);
}
