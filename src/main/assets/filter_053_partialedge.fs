precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;
uniform vec2 uImageSize;
uniform float uMirror;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = clamp(c, 0.0, 1.0);
    vec4 t1 = texture2D(sTexture1, vec2(vTexCoord.x, mix(vTexCoord.y, 1.0 - vTexCoord.y, uMirror)));
    c = mix(c, t1.rgb, t1.a * 1.00);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
