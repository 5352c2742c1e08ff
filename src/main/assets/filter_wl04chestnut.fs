precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = mat3(1.100, 0.000, 0.000, 0.000, 0.950, 0.000, 0.000, 0.000, 0.800) * c;
    c = clamp(c, 0.0, 1.0);
    vec4 t1 = texture2D(sTexture1, vTexCoord);
    c = mix(c, 1.0 - (1.0 - c) * (1.0 - t1.rgb), 0.50 * t1.a);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
