precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = mat3(1.000, 0.000, 0.000, 0.000, 1.050, 0.000, 0.000, 0.000, 1.100) * c;
    c = mix(vec3(dot(c, vec3(0.299, 0.587, 0.114))), c, 1.10);
    c = clamp(c, 0.0, 1.0);
    vec4 t1 = texture2D(sTexture1, vTexCoord);
    c = mix(c, 1.0 - (1.0 - c) * (1.0 - t1.rgb), 0.40 * t1.a);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
