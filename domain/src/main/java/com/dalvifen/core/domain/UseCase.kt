package com.dalvifen.core.domain

/**
 * Base interface for use cases in the domain layer.
 */
interface UseCase<in I, out O> {
    /**
     * Suspending operator, so a use case is called like a function, useCase(params), from a
     * coroutine.
     */
    suspend operator fun invoke(params: I): O
}
