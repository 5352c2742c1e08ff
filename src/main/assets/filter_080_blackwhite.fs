precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    gl_FragColor = vec4(vec3(smoothstep(0.3, 0.7, dot(c, vec3(0.299, 0.587, 0.114)))), 1.0);
}
