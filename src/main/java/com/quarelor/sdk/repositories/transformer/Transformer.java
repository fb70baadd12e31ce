package com.quarelor.sdk.repositories.transformer;

/**
 * Interface to convert ```<IN>``` to ```<OUT>```.
 */
public interface Transformer<IN, OUT> {

    /**
     * Convert input to output.
     *
     * @param input input
     * @return output
     * @throws TransformException when failed to convert from ```<IN>``` to ```<OUT>```
     */
    OUT transform(IN input) throws TransformException;

    /**
     * Exception class for Transformer class.
     */
    class TransformException extends Exception {
        public TransformException() {
            super();
        }

        public TransformException(String message) {
            super(message);
        }

        /**
         * Wraps the cause, such as an IOException or JSONException, so callers handle one checked
         * type and can still read the original failure.
         */
        public TransformException(Throwable throwable) {
            super(throwable);
        }
    }

}
