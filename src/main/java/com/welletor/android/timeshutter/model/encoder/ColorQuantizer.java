/*
 * Learns a 256-entry palette from RGB bytes with a self-organising network and maps colours to
 * palette indices. The constructor seeds 256 grey neurons at 16 times the 8-bit scale. learn pulls
 * neurons and their array neighbours toward sampled pixels while the step size and neighbourhood
 * shrink. finalizeNetwork must then drop the extra 4 bits and stamp each neuron's colour number in
 * column 3. buildNetIndex sorts neurons by green and fills netIndex, and only after that can
 * findNearest and getColorMap be used, both relying on the stamped numbers.
 */
package com.welletor.android.timeshutter.model.encoder;

/**
 * Kohonen neural-network colour quantizer that reduces an image to a
 * 256 colour palette.
 */
final class ColorQuantizer {
    /**
     * The neighbourhood radius keeps 6 fractional bits, so radius 2048 means 32 neurons.
     */
    protected static final int radiusbiasshift = 6;
    protected static final int radiusbias = 1 << 6;
    /**
     * At this value the winner moves all the way to the sample, since its move is scaled by alpha
     * / initalpha.
     */
    protected static final int initalpha = 1 << 10; // biased by 10 bits

    /**
     * four primes near 500 - assume no image has a length so large
     * that it is divisible by all four primes
     */
    protected static final int prime1 = 499;
    protected static final int prime2 = 491;
    protected static final int prime3 = 487;
    protected static final int prime4 = 503;

    /**
     * minimum size for input image
     */
    protected static final int minpicturebytes = (3 * prime4);

    /**
     * The network itself
     */
    protected int[][] network;

    /**
     * for network lookup - really 256
     */
    protected int[] netIndex = new int[256];

    /**
     * bias and freq arrays for learning
     */
    protected int[] bias = new int[256];
    /**
     * freq counts how often each neuron is closest; bias rises for neurons that seldom win,
     * lowering their biased distance in learn so they get picked for updates.
     */
    protected int[] freq = new int[256];

    /**
     * radpower for precomputation
     */
    protected int[] radPower = new int[radiusbias >> 1]; //32

    /**
     * The input image itself
     */
    protected byte[] pixelBytes;
    /**
     * Bytes of pixelBytes read as RGB triples; learn covers sampleLength / (3 * samplingFactor)
     * samples.
     */
    protected int sampleLength;
    protected int samplingFactor;
    protected int decayDivisor;
    final EncoderSettings encoder;

    /**
     * Outputs a colormap representing the final state of the networks.
     *
     * @return 768 bytes = 256 * 3, RGB.
     */
    public final byte[] getColorMap() {
        byte[] map = new byte[256 * 3]; //768
        int[] index = new int[256];
        int j;

        // Column 3 holds each neuron's colour number, so this inverts the green sort: index[c] is
        // the row now holding colour c, and the map comes out in colour-number order, matching
        // what findNearest returns.
        for (j = 0; j < 256; j++) index[network[j][3]] = j;

        int k = 0;
        for (j = 0; j < 256; j++) {
            int i = index[j];
            map[k++] = (byte) (network[i][0]);
            map[k++] = (byte) (network[i][1]);
            map[k++] = (byte) (network[i][2]);
        }
        return map;
    }

    /**
     * Selection sort. Sorts nodes in the network so as to allow
     * for easy lookup of colour for a specified pixel.
     */
    public final void buildNetIndex() {
        int i, j, smallval, startpos = 0, smallpos, buf, previouspos = 0;

        for (i = 0; i < 256; i++) {
            smallpos = i;
            smallval = network[i][1]; // index on g

            // find smallest in i..255
            for (j = i + 1; j < 256; j++)
                if (network[j][1] < smallval) { // index on g
                    smallpos = j;
                    smallval = network[j][1]; // index on g
                }

            // swap network[i] with network[smallpos]
            if (i != smallpos) {
                buf = network[smallpos][0];
                network[smallpos][0] = network[i][0];
                network[i][0] = buf;

                buf = network[smallpos][1];
                network[smallpos][1] = network[i][1];
                network[i][1] = buf;

                buf = network[smallpos][2];
                network[smallpos][2] = network[i][2];
                network[i][2] = buf;

                buf = network[smallpos][3];
                network[smallpos][3] = network[i][3];
                network[i][3] = buf;
            }

            // store index for next network lookup();
            if (smallval != startpos) {
                // The finished green value gets the midpoint of its first row and the current row,
                // and skipped greens get the current row; e.g. greens 0,0,0 in rows 0-2 then green
                // 4 in row 3 give netIndex[0]=1 and netIndex[1..3]=3.
                netIndex[startpos] = (previouspos + i) >> 1;

                for (j = startpos + 1; j < smallval; j++)
                    netIndex[j] = i;

                previouspos = i;
                startpos = smallval;
            }
        }

        // Close the last run and point every larger green at the final row.
        netIndex[startpos] = (previouspos + 255) >> 1;
        for (j = startpos + 1; j < 256; j++)
            netIndex[j] = 255; // really 256
    }

    public final void learn() {
        int i, j, b, g, r;
        int radius, rad, alpha, step, delta, samplepixels;
        byte[] p;
        int pix, lim;

        // Samples shorter than 1509 bytes are learned from every pixel in order.
        if (sampleLength < minpicturebytes)
            samplingFactor = 1;

        // E.g. samplingFactor 10 gives 30 + 9/3 = 33, so coarser sampling decays alpha more
        // slowly.
        decayDivisor = 30 + (samplingFactor - 1) / 3;

        p = pixelBytes;
        pix = 0;
        lim = sampleLength;
        samplepixels = sampleLength / (3 * samplingFactor);
        // alpha and radius decay after every delta samples, about 100 times in all; e.g. 50000
        // samples give delta 500.
        delta = samplepixels / 100; // ncycles = 100
        alpha = initalpha;
        radius = 2048;

        rad = radius >> radiusbiasshift; //32
        for (i = 0; i < rad; i++) {
            // radPower[k] is alpha*256*(1 - k²/rad²); with alpha 1024 and rad 32, radPower[0] is
            // 262144 = 1<<18, a full move, and radPower[1] is 1024*255 = 261120.
            radPower[i] = alpha * (((rad * rad - i * i) * 256) / (rad * rad));
        }

        // Stepping by 3 times a prime that does not divide the length spreads consecutive samples
        // across the image; e.g. 3000 bytes is not a multiple of 499, so the step is 1497.
        if (sampleLength < minpicturebytes) step = 3;
        else if ((sampleLength % prime1) != 0) step = 3 * prime1;
        else if ((sampleLength % prime2) != 0) step = 3 * prime2;
        else if ((sampleLength % prime3) != 0) step = 3 * prime3;
        else step = 3 * prime4;

        i = 0;
        while (i < samplepixels) {
            // Scale samples by 16 to the network's precision.
            r = (p[pix + 0] & 0xff) << 4;
            g = (p[pix + 1] & 0xff) << 4;
            b = (p[pix + 2] & 0xff) << 4;

            int bestnode1 = Integer.MAX_VALUE;
            int bestnode2 = Integer.MAX_VALUE;
            int bestIndex = -1;
            int bestBiasIndex = -1;
            for (int index = 0; index < 256; index++) {
                int[] n = network[index];
                // bestIndex ends as the truly closest neuron, bestBiasIndex as the closest after
                // the bias adjustment.
                int temp = Math.abs(n[0] - r) + Math.abs(n[1] - g) + Math.abs(n[2] - b);
                int bias = temp - (this.bias[index] >> 12);

                if (temp < bestnode1) {
                    bestnode1 = temp;
                    bestIndex = index;
                }
                if (bias < bestnode2) {
                    bestnode2 = bias;
                    bestBiasIndex = index;
                }

                // Every neuron's frequency decays by freq/1024 and that amount is added to its
                // bias.
                int betafreq = freq[index] >> 10;
                freq[index] -= betafreq;
                this.bias[index] += (betafreq << 10);
            }
            // Each win lowers bias by 65536, adding 16 (65536 >> 12) to that neuron's later biased
            // distances.
            freq[bestIndex] += (1 << 6);
            this.bias[bestIndex] -= (1 << 16);

            // The neuron moved is the biased winner, not necessarily the one charged above.
            int[] n = network[bestBiasIndex];
            n[0] -= (alpha * (n[0] - r)) / initalpha;
            n[1] -= (alpha * (n[1] - g)) / initalpha;
            n[2] -= (alpha * (n[2] - b)) / initalpha;

            if (rad != 0) {
                /** Move adjacent neurons by precomputed alpha*(1-((i-j)^2/[r]^2)) in radPower[|i-j|] */
                int lo = bestBiasIndex - rad;
                // lo and hi are exclusive bounds clamped to the array edges.
                if (lo < -1) lo = -1;
                int hi = bestBiasIndex + rad;
                if (hi > 256) hi = 256;

                int k = 1;
                int down = bestBiasIndex - 1, up = bestBiasIndex + 1;
                while ((up < hi) || (down > lo)) {
                    // k is the distance from the winner; the neighbours above and below at that
                    // distance share one step.
                    int alphaStep = radPower[k++];
                    if (up < hi) {
                        try {
                            n = network[up++];
                            n[0] -= (alphaStep * (n[0] - r)) / (1 << 18);
                            n[1] -= (alphaStep * (n[1] - g)) / (1 << 18);
                            n[2] -= (alphaStep * (n[2] - b)) / (1 << 18);
                        } catch (Exception e) {
                        }
                    }
                    if (down > lo) {
                        try {
                            n = network[down--];
                            n[0] -= (alphaStep * (n[0] - r)) / (1 << 18);
                            n[1] -= (alphaStep * (n[1] - g)) / (1 << 18);
                            n[2] -= (alphaStep * (n[2] - b)) / (1 << 18);
                        } catch (Exception e) {
                        }
                    }
                }
            }


            pix += step;
            // Wrap back into the sample when the step runs past its end.
            if (pix >= lim) pix -= sampleLength;

            i++;
            // every 100 loop
            if (delta == 0) {
                delta = 1;
            }

            if (i % delta == 0) {
                alpha -= alpha / decayDivisor;
                // E.g. radius 2048 becomes 1980, rad 32 becomes 30; at rad 1 or below neighbours
                // stop moving.
                radius -= radius / 30;
                rad = radius >> 6;
                if (rad <= 1) rad = 0;
                for (j = 0; j < rad; j++)
                    radPower[j] = alpha * (((rad * rad - j * j) * 256) / (rad * rad));
            }
        }
    }

    /**
     * g indexes netIndex, so inputs are 0..255, and buildNetIndex must have run.
     */
    public final int findNearest(int r, int g, int b) {
        int bestd = 1000; // biggest possible dist is 256*3
        int best = -1;
        // Rows are sorted by green, so each direction stops once its green gap alone reaches
        // bestd.
        int i = netIndex[g]; // index on g
        int j = i - 1; // start at netIndex[g] and work outwards

        // the network is sorted by g
        while (i < 256 || j >= 0) {
            int dist;
            if (i < 256) {
                int[] n = network[i];
                int dg = n[1] - g;
                if (dg >= bestd) i = 256;  // stop iter
                else {
                    i++;
                    if (dg < 0) dg = -dg;
                    dist = dg + Math.abs(n[0] - r) + Math.abs(n[2] - b);
                    if (dist < bestd) {
                        bestd = dist;
                        best = n[3];
                    }
                }
            }
            if (j >= 0) {
                int[] n = network[j];
                int dg = g - n[1];
                if (dg >= bestd) j = -1;
                else {
                    j--;
                    if (dg < 0) dg = -dg;
                    dist = dg + Math.abs(n[0] - r) + Math.abs(n[2] - b);
                    if (dist < bestd) {
                        bestd = dist;
                        best = n[3];
                    }
                }
            }
        }

        // The colour number from column 3, which is this colour's position in getColorMap.
        return (best);
    }

    public final void finalizeNetwork() {
        for (int i = 0; i < 256; i++) {
            // Back from 16x to 8-bit scale; this must run once, after learn.
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i; // record color number
        }
    }

    public ColorQuantizer(EncoderSettings encoder, byte[] pixelBytes, int sampleLength, int samplingFactor) {
        this.encoder = encoder;
        this.pixelBytes = pixelBytes;
        this.sampleLength = sampleLength;
        this.samplingFactor = samplingFactor;
        network = new int[256][];
        for (int i = 0; i < 256; i++) {
            network[i] = new int[4];
            int[] p = network[i];
            // E.g. i = 10 gives 40960/256 = 160, grey level 10 in the 16x scale.
            p[0] = p[1] = p[2] = (i << 12) / 256;
            // freq 256 makes its decay (freq >> 10) zero until wins raise it to 1024.
            freq[i] = 256;
            bias[i] = 0;
        }
    }
}
