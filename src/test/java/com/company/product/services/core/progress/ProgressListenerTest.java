package com.company.product.services.core.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProgressListenerTest {
    @Test
    void reportThroughSpanReachesTheWriterMapped() {
        List<Integer> written = new ArrayList<>();
        ProgressListener root = ProgressListener.create(written::add);
        ProgressListener child = root.withSpan(50, 100);

        child.report(50);

        assertEquals(List.of(75), written);
        assertEquals(75, root.getCurrentProgress());
    }
}
