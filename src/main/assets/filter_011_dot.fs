precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uImageSize;

void main() {
    vec2 cell = 8.0 / max(uImageSize, vec2(1.0));
    vec2 p = (floor(vTexCoord / cell) + 0.5) * cell;
    vec3 c = texture2D(sTexture, p).rgb;
    float r = 0.5 * sqrt(dot(c, vec3(0.299, 0.587, 0.114)));
    float inside = step(length((vTexCoord - p) / cell), r);
    gl_FragColor = vec4(c * inside, 1.0);
}
