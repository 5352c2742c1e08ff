precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform vec2 uImageSize;

void main() {
    vec2 px = 1.0 / max(uImageSize, vec2(1.0));
    float l = dot(texture2D(sTexture, vTexCoord - vec2(px.x, 0.0)).rgb, vec3(0.333));
    float r = dot(texture2D(sTexture, vTexCoord + vec2(px.x, 0.0)).rgb, vec3(0.333));
    float u = dot(texture2D(sTexture, vTexCoord - vec2(0.0, px.y)).rgb, vec3(0.333));
    float w = dot(texture2D(sTexture, vTexCoord + vec2(0.0, px.y)).rgb, vec3(0.333));
    float e = clamp(length(vec2(r - l, w - u)) * 4.0, 0.0, 1.0);
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    gl_FragColor = vec4(vec3(mix(dot(c, vec3(0.299, 0.587, 0.114)), 1.0, 0.6) * (1.0 - e)), 1.0);
}
