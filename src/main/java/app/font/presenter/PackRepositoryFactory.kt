/*
 * Supplies a new ResRepository for the sticker pack presenter.
 */
package app.font.presenter

import app.repository.ResRepository

/**
 * StickerPresenter 专用工厂（仓库创建）
 */
internal object PackRepositoryFactory : () -> ResRepository {
    override fun invoke(): ResRepository = ResRepository()
}
