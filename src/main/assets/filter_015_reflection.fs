precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uImageSize;
uniform float uMirror;

void main() {
    vec2 uv = vTexCoord;
    float below = step(0.5, uv.y);
    uv.y = mix(uv.y, 1.0 - uv.y, below);
    vec3 c = texture2D(sTexture, uv).rgb * (1.0 - 0.35 * below);
    gl_FragColor = vec4(c, 1.0);
}
