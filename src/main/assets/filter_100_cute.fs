precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = mat3(1.100, 0.000, 0.000, 0.000, 0.950, 0.000, 0.000, 0.000, 1.050) * c;
    c += vec3(0.050, 0.020, 0.040);
    c = (c - 0.5) * 0.90 + 0.5;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
