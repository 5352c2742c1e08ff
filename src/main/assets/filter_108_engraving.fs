precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uImageSize;

void main() {
    vec2 px = 1.0 / max(uImageSize, vec2(1.0));
    vec3 a = texture2D(sTexture, vTexCoord - px).rgb;
    vec3 b = texture2D(sTexture, vTexCoord + px).rgb;
    float g = dot(b - a, vec3(0.333)) * 2.0 + 0.5;
    gl_FragColor = vec4(vec3(g), 1.0);
}
