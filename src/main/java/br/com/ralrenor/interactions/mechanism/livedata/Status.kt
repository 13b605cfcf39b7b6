package br.com.ralrenor.interactions.mechanism.livedata
