precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c += vec3(0.120, 0.120, 0.120);
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
