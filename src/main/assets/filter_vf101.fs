precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = mat3(1.050, 0.000, 0.000, 0.000, 1.000, 0.000, 0.000, 0.000, 0.900) * c;
    c = clamp(c, 0.0, 1.0);
    vec4 t1 = texture2D(sTexture1, vTexCoord);
    c = mix(c, mix(2.0 * c * t1.rgb + c * c * (1.0 - 2.0 * t1.rgb), sqrt(c) * (2.0 * t1.rgb - 1.0) + 2.0 * c * (1.0 - t1.rgb), step(0.5, t1.rgb)), 0.60 * t1.a);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
