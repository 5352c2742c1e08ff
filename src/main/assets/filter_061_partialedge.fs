precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uImageSize;
uniform float uMirror;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    vec2 e = min(vTexCoord, 1.0 - vTexCoord);
    float band = 1.0 - smoothstep(0.0, 0.12, min(e.x, e.y));
    gl_FragColor = vec4(mix(c, vec3(0.4, 1.0, 0.5), band), 1.0);
}
