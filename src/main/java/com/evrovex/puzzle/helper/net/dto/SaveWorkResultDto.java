package com.evrovex.puzzle.helper.net.dto;

/**
 * The reply to saving a work: only the envelope.
 */
public final class SaveWorkResultDto extends BaseDto {
}
