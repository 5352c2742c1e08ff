precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;
uniform vec2 uImageSize;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = mat3(0.900, 0.000, 0.000, 0.000, 1.000, 0.000, 0.000, 0.000, 1.100) * c;
    c = (c - 0.5) * 1.10 + 0.5;
    c = clamp(c, 0.0, 1.0);
    vec4 t1 = texture2D(sTexture1, vTexCoord);
    c = mix(c, c * t1.rgb, 0.40 * t1.a);
    vec2 v = (vTexCoord - 0.5) * vec2(uImageSize.x / max(uImageSize.y, 1.0), 1.0);
    c *= 1.0 - 0.60 * dot(v, v) * 2.0;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
