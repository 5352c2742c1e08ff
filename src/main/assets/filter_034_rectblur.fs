precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uCenter;
uniform float uRadius;
uniform vec2 uImageSize;

void main() {
    vec2 px = 2.0 / max(uImageSize, vec2(1.0));
    vec3 s = texture2D(sTexture, vTexCoord).rgb;
    s += texture2D(sTexture, vTexCoord + vec2(px.x, 0.0)).rgb + texture2D(sTexture, vTexCoord - vec2(px.x, 0.0)).rgb;
    s += texture2D(sTexture, vTexCoord + vec2(0.0, px.y)).rgb + texture2D(sTexture, vTexCoord - vec2(0.0, px.y)).rgb;
    s /= 5.0;
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    float f = smoothstep(uRadius * 0.8, uRadius, abs(vTexCoord.y - uCenter.y));
    gl_FragColor = vec4(mix(c, s, f), 1.0);
}
