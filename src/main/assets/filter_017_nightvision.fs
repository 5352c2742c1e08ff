precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uImageSize;
uniform sampler2D sTexture1;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    float l = dot(c, vec3(0.299, 0.587, 0.114)) * 1.6;
    float scan = 0.85 + 0.15 * sin(vTexCoord.y * uImageSize.y * 1.5);
    vec4 star = texture2D(sTexture1, vTexCoord);
    gl_FragColor = vec4(clamp(vec3(0.1, 1.0, 0.2) * l * scan + star.rgb * star.a * 0.3, 0.0, 1.0), 1.0);
}
