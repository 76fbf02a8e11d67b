package com.elvono.internet.fragment;

/**
 * 更多Fragment(MainActivity第4页),内容同MoreFragment
 */
public class More2Fragment extends MoreFragment {
}
