precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uImageSize;
uniform float uMirror;

void main() {
    vec2 uv = vTexCoord;
    uv.y = uv.y < 0.5 ? 1.0 - uv.y : uv.y;
    gl_FragColor = texture2D(sTexture, uv);
}
