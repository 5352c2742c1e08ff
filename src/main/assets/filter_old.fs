precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;

void main() {
    vec3 c = texture2D(sTexture, vTexCoord).rgb;
    c = mat3(0.393, 0.349, 0.272, 0.769, 0.686, 0.534, 0.189, 0.168, 0.131) * c;
    c = mix(vec3(dot(c, vec3(0.299, 0.587, 0.114))), c, 0.80);
    c = (c - 0.5) * 0.90 + 0.5;
    c = clamp(c, 0.0, 1.0);
    vec4 t1 = texture2D(sTexture1, vTexCoord);
    c = mix(c, c * t1.rgb, 0.60 * t1.a);
    c *= 1.0 - 0.80 * dot(vTexCoord - 0.5, vTexCoord - 0.5) * 2.0;
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
