precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec3 uColor;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    float keep = 1.0 - smoothstep(0.15, 0.35, distance(normalize(c + 0.001), normalize(uColor + 0.001)));
    gl_FragColor = vec4(mix(vec3(dot(c, vec3(0.299, 0.587, 0.114))), c, keep), 1.0);
}
