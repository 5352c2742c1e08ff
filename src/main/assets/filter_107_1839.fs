precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = mat3(0.393, 0.349, 0.272, 0.769, 0.686, 0.534, 0.189, 0.168, 0.131) * c;
    c += vec3(0.050, 0.030, 0.000);
    c = (c - 0.5) * 0.85 + 0.5;
    c *= 1.0 - 1.20 * dot(vTexCoord - 0.5, vTexCoord - 0.5) * 2.0;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
