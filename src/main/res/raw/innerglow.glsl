// Inner glow: screens white over the image along the edges, fading to nothing at the radius.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
// width and height over the shorter side, so the band is as wide on every edge
uniform highp vec2 sideScale;
uniform highp float radius;

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp vec2 edge = min(textureCoordinate, 1.0 - textureCoordinate) * sideScale;
    highp float glow = 1.0 - smoothstep(0.0, radius, min(edge.x, edge.y));
    gl_FragColor = vec4(1.0 - (1.0 - color.rgb) * (1.0 - 0.8 * glow), color.a);
}
