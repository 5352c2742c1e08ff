precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    gl_FragColor = vec4(1.0 - c, 1.0);
}
