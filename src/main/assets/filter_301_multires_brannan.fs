precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;
uniform sampler2D sTexture2;
uniform sampler2D sTexture3;
uniform sampler2D sTexture4;
uniform sampler2D sTexture5;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = mat3(1.100, 0.000, 0.000, 0.000, 1.000, 0.000, 0.000, 0.000, 0.850) * c;
    c = (c - 0.5) * 1.10 + 0.5;
    c = clamp(c, 0.0, 1.0);
    vec4 t1 = texture2D(sTexture1, vTexCoord);
    c = mix(c, mix(2.0 * c * t1.rgb + c * c * (1.0 - 2.0 * t1.rgb), sqrt(c) * (2.0 * t1.rgb - 1.0) + 2.0 * c * (1.0 - t1.rgb), step(0.5, t1.rgb)), 0.50 * t1.a);
    vec4 t2 = texture2D(sTexture2, vTexCoord);
    c = mix(c, mix(2.0 * c * t2.rgb + c * c * (1.0 - 2.0 * t2.rgb), sqrt(c) * (2.0 * t2.rgb - 1.0) + 2.0 * c * (1.0 - t2.rgb), step(0.5, t2.rgb)), 0.50 * t2.a);
    vec4 t3 = texture2D(sTexture3, vTexCoord);
    c = mix(c, mix(2.0 * c * t3.rgb + c * c * (1.0 - 2.0 * t3.rgb), sqrt(c) * (2.0 * t3.rgb - 1.0) + 2.0 * c * (1.0 - t3.rgb), step(0.5, t3.rgb)), 0.50 * t3.a);
    vec4 t4 = texture2D(sTexture4, vTexCoord);
    c = mix(c, mix(2.0 * c * t4.rgb + c * c * (1.0 - 2.0 * t4.rgb), sqrt(c) * (2.0 * t4.rgb - 1.0) + 2.0 * c * (1.0 - t4.rgb), step(0.5, t4.rgb)), 0.50 * t4.a);
    vec4 t5 = texture2D(sTexture5, vTexCoord);
    c = mix(c, mix(2.0 * c * t5.rgb + c * c * (1.0 - 2.0 * t5.rgb), sqrt(c) * (2.0 * t5.rgb - 1.0) + 2.0 * c * (1.0 - t5.rgb), step(0.5, t5.rgb)), 0.50 * t5.a);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
