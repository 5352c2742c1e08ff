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
    c = floor(c * 4.0 + 0.5) / 4.0;
    gl_FragColor = vec4(c * step(e, 0.3), 1.0);
}
