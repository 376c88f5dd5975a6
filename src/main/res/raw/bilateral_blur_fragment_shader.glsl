precision highp float;

uniform sampler2D inputImageTexture;
uniform float distanceNormalizationFactor;

const int GAUSSIAN_SAMPLES = 9;
varying vec2 blurCoordinates[GAUSSIAN_SAMPLES];

// a Gaussian weight, lowered as the sample's colour moves away from the centre's
// (GLSL ES 1.00 has no line continuation, so the macro is one line)
#define SAMPLE(i, w) sampleColor = texture2D(inputImageTexture, blurCoordinates[i]); weight = w * (1.0 - min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0)); weightTotal += weight; sum += sampleColor * weight;

void main()
{
    vec4 centralColor = texture2D(inputImageTexture, blurCoordinates[4]);
    float weightTotal = 0.18;
    vec4 sum = centralColor * 0.18;
    vec4 sampleColor;
    float weight;

    SAMPLE(0, 0.05)
    SAMPLE(1, 0.09)
    SAMPLE(2, 0.12)
    SAMPLE(3, 0.15)
    SAMPLE(5, 0.15)
    SAMPLE(6, 0.12)
    SAMPLE(7, 0.09)
    SAMPLE(8, 0.05)

    gl_FragColor = sum / weightTotal;
}
