precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = mat3(1.080, 0.000, 0.000, 0.000, 0.980, 0.000, 0.000, 0.000, 1.050) * c;
    c *= 1.0 - 0.50 * dot(vTexCoord - 0.5, vTexCoord - 0.5) * 2.0;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
