precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    float l = dot(c, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(clamp(vec3(l * 2.0, l * 1.5 - 0.3, 0.6 - l), 0.0, 1.0), 1.0);
}
