precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uImageSize;
uniform float uMirror;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    vec2 cell = floor(vTexCoord * uImageSize / 12.0);
    float h = fract(sin(dot(cell, vec2(12.9898, 78.233))) * 43758.5453);
    float spark = step(0.97, h) * step(0.7, dot(c, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(min(c + spark * 0.6, 1.0), 1.0);
}
